/*
 * Round-trips PacketBuilder's output through DataDecoder: echo() checks a built packet's framing
 * by hand, then feeds it to receiveData and expects one dispatch whose type matches byte 2. The
 * first test also pins one packet byte for byte.
 */
package app.bt.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.bt.command.IndexTable.MsgId;
import app.bt.command.IndexTable.MsgType;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Every builder's packet is a frame the decoder accepts. */
public class PacketBuilderTest {
    private final List<MsgType> types = new ArrayList<>();

    @Before
    public void listen() {
        // Set per test on the singleton decoder, replacing any listener another test class left
        // there; only the type is kept.
        DataDecoder.getInstance().setPacketListener((type, values) -> types.add(type));
    }

    /** Checks header, length and checksum, then feeds the packet back as the unit's echo. */
    private void echo(byte[] p) {
        assertEquals((byte) 0xFA, p[0]);
        assertEquals((byte) 0xF5, p[1]);
        // The length byte counts only the payload, so the packet is six bytes longer.
        assertEquals(p.length, p[3] + 6);
        int sum = 2;
        for (int i = 4; i < p.length - 2; i++) sum += p[i] & 0xFF;
        // Only the low checksum byte is compared, as the sum is cast to a byte.
        assertEquals((byte) sum, p[p.length - 1]);
        types.clear();
        DataDecoder.getInstance().receiveData(p, p.length);
        assertEquals(1, types.size());
        assertEquals(MsgType.fromCode(p[2]), types.get(0));
    }

    @Test
    public void argumentlessAndTimeFrames() {
        byte[] init = PacketBuilder.buildCommandWithValue(MsgId.MSG_SYS_INIT, null);
        // A null value gives the one-byte payload F0 and a checksum of 2 + 0xF0 = 0xF2 with a high
        // byte of 0.
        assertArrayEquals(new byte[]{(byte) 0xFA, (byte) 0xF5, 0, 1, (byte) 0xF0, 0, (byte) 0xF2}, init);
        echo(init);
        echo(PacketBuilder.buildTimeSyncCommand());
        // The time sync packet is expected to decode as a TIME frame.
        assertEquals(MsgType.TIME, types.get(0));
        echo(PacketBuilder.buildVersionQuery());
        echo(PacketBuilder.buildStatusQuery());
        echo(PacketBuilder.buildCommand0(3));
    }

    @Test
    public void everyBuilderMakesAFrameTheDecoderTakes() {
        echo(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_VOL, 33));
        echo(PacketBuilder.buildCommandWithCode(MsgId.MSG_SETTING_VOL_MAX, 50));
        echo(PacketBuilder.buildCommand99(4));
        echo(PacketBuilder.buildCommand115(5));
        echo(PacketBuilder.buildCommand100(6));
        echo(PacketBuilder.buildCommand101(8));
        echo(PacketBuilder.buildCommand102(9));
        echo(PacketBuilder.buildCommand48(1, 3));
        echo(PacketBuilder.buildQuerySubcommand4(1));
        echo(PacketBuilder.buildSubcommand6(5));
        echo(PacketBuilder.buildSubcommand12Pair(2, 300));
        echo(PacketBuilder.buildPairCommandF5(4, 7));
        echo(PacketBuilder.buildPairCommandFC(12, 22));
        echo(PacketBuilder.buildAppSettingCommand(9, 1));
        echo(PacketBuilder.buildTabletCommand(2, 1));
        echo(PacketBuilder.buildXoverCommandAlt(33, 6));
        echo(PacketBuilder.buildXoverCommand(3, 2));
        echo(PacketBuilder.buildColorItemCommand(1, 10, 20, 30));
        echo(PacketBuilder.buildCustomColorZone4Command(2, 1, 2, 3));
        echo(PacketBuilder.buildColorItemZone4Command(3, 1));
        echo(PacketBuilder.buildCommand114(2));
        echo(PacketBuilder.buildRgbCommand(5));
        echo(PacketBuilder.buildLightItemCommand(4));
        echo(PacketBuilder.buildBtPinCodeCommand(new byte[]{'0', '0', '0', '7'}));
    }
}
