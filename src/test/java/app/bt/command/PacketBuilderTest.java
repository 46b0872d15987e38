package app.bt.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.bt.command.IndexTable.MsgId;
import app.bt.command.IndexTable.MsgType;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Every builder's packet is a frame the decoder accepts, and a device echo lands in SystemState. */
public class PacketBuilderTest {
    private final SystemState state = SystemState.getInstance();
    private final List<MsgType> types = new ArrayList<>();

    @Before
    public void listen() {
        DataDecoder.getInstance().setPacketListener((type, values) -> types.add(type));
    }

    /** Checks header, length and checksum, then feeds the packet back as the unit's echo. */
    private void echo(byte[] p) {
        assertEquals((byte) 0xFA, p[0]);
        assertEquals((byte) 0xF5, p[1]);
        assertEquals(p.length, p[3] + 6);
        int sum = 2;
        for (int i = 4; i < p.length - 2; i++) sum += p[i] & 0xFF;
        assertEquals((byte) sum, p[p.length - 1]);
        types.clear();
        DataDecoder.getInstance().receiveData(p, p.length);
        assertEquals(1, types.size());
        assertEquals(MsgType.fromCode(p[2]), types.get(0));
    }

    @Test
    public void argumentlessAndTimeFrames() {
        byte[] init = PacketBuilder.buildCommandWithValue(MsgId.MSG_SYS_INIT, null);
        assertArrayEquals(new byte[]{(byte) 0xFA, (byte) 0xF5, 0, 1, (byte) 0xF0, 0, (byte) 0xF2}, init);
        echo(init);
        echo(PacketBuilder.buildTimeSyncCommand());
        assertEquals(MsgType.TIME, types.get(0));
        echo(PacketBuilder.buildVersionQuery());
        echo(PacketBuilder.buildStatusQuery());
        echo(PacketBuilder.buildCommand0(3));
    }

    @Test
    public void settingBuildersAreReadBack() {
        echo(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_VOL, 33));
        assertEquals(33, state.volume);
        echo(PacketBuilder.buildCommandWithCode(MsgId.MSG_SETTING_VOL_MAX, 50));
        assertEquals(50, state.maxVolume);
        echo(PacketBuilder.buildCommand99(4));
        echo(PacketBuilder.buildCommand115(5));
        echo(PacketBuilder.buildCommand100(6));
        assertEquals(4, state.getToneSettings().getEq1());
        assertEquals(5, state.getToneSettings().getEq2());
        assertEquals(6, state.getToneSettings().getEq3());
        echo(PacketBuilder.buildCommand101(8));
        echo(PacketBuilder.buildCommand102(9));
        assertEquals(8, state.balance);
        assertEquals(9, state.fade);
        echo(PacketBuilder.buildCommand48(1, 3));
        assertEquals(1, state.getZones().getZoneOneId());
        assertEquals(3, state.getZones().getChannels()[1].getChannelIndex());
        echo(PacketBuilder.buildQuerySubcommand4(1));
        assertEquals(1, state.switchMode);
    }

    @Test
    public void dspAndEqBuildersAreReadBack() {
        echo(PacketBuilder.buildSubcommand6(5));
        assertEquals(5, state.crossover.tweeterFreq);
        echo(PacketBuilder.buildSubcommand12Pair(2, 300));
        assertEquals(300, state.channelDelays[2]);
        echo(PacketBuilder.buildPairCommandF5(4, 7));
        assertEquals(7, state.qValues[4]);
        echo(PacketBuilder.buildPairCommandFC(12, 22));
        assertEquals(22, state.eqGains[12]);
        echo(PacketBuilder.buildAppSettingCommand(9, 1));
        assertEquals(1, state.dateFormat);
        echo(PacketBuilder.buildTabletCommand(2, 1));
        assertEquals(1, state.tabletLanguage);
        echo(PacketBuilder.buildXoverCommandAlt(33, 6));
        assertEquals(6, state.xover3WayValues[1]);
        echo(PacketBuilder.buildXoverCommand(3, 2));
        assertEquals(2, state.xoverValues[3]);
    }

    @Test
    public void lightAndPinBuildersAreReadBack() {
        echo(PacketBuilder.buildColorItemCommand(1, 10, 20, 30));
        assertEquals(1, state.rgbDisplay);
        assertArrayEquals(new int[]{10, 20, 30}, state.displayColors);
        echo(PacketBuilder.buildCustomColorZone4Command(2, 1, 2, 3));
        assertEquals(2, state.profileZone);
        assertArrayEquals(new int[]{1, 2, 3}, state.customColor);
        echo(PacketBuilder.buildColorItemZone4Command(3, 1));
        assertEquals(3, state.colorProfile);
        echo(PacketBuilder.buildCommand114(2));
        assertEquals(2, state.rgbMode);
        echo(PacketBuilder.buildRgbCommand(5));
        assertEquals(5, state.rgbColor);
        echo(PacketBuilder.buildLightItemCommand(4));
        assertEquals(4, state.lightItem);
        echo(PacketBuilder.buildBtPinCodeCommand(new byte[]{'0', '0', '0', '7'}));
        assertArrayEquals(new byte[]{'0', '0', '0', '7'}, state.btPinCode);
    }
}
