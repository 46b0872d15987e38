/*
 * Drives DataDecoder with hand-built frames and checks both what it dispatches and what it writes
 * into SystemState. frame() assembles a frame with its checksum, feed() hands each array to
 * receiveData as one read, and send() feeds one frame and asserts that exactly one whole frame of
 * the matching type reached the listener. The decoder and the state are singletons, so values from
 * one test stay for the next, and each assertion compares with a value the test has just sent.
 */
package app.bt.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bt.command.IndexTable.MsgType;

import org.junit.Before;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataDecoderTest {
    private final DataDecoder decoder = DataDecoder.getInstance();
    private final SystemState state = SystemState.getInstance();
    /**
     * One entry per dispatched frame, in arrival order; frames keeps copies, so a recorded frame
     * stays as it was if the decoder reuses its array.
     */
    private final List<MsgType> types = new ArrayList<>();
    private final List<int[]> frames = new ArrayList<>();

    @Before
    public void listen() {
        // Set before each test because the listener lives on the singleton decoder, where another
        // test class installs its own.
        decoder.setPacketListener((type, values) -> {
            types.add(type);
            frames.add(values.clone());
        });
    }

    /** FA F5 T N payload ckH ckL, checksum = payload sum + 2. */
    static byte[] frame(int type, int... payload) {
        // Six bytes of framing surround the payload. For frame(0, 0x61, 30) the bytes are FA F5 00
        // 02 61 1E 00 81, since 2 + 0x61 + 0x1E = 129 = 0x0081.
        byte[] f = new byte[payload.length + 6];
        int sum = 2;
        f[0] = (byte) 0xFA;
        f[1] = (byte) 0xF5;
        f[2] = (byte) type;
        f[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[4 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        f[f.length - 2] = (byte) (sum >> 8);
        f[f.length - 1] = (byte) sum;
        return f;
    }

    static int[] text(int id, String s, Charset cs) {
        byte[] b = s.getBytes(cs);
        int[] p = new int[b.length + 1];
        p[0] = id;
        for (int i = 0; i < b.length; i++) p[i + 1] = b[i] & 0xFF;
        return p;
    }

    private void feed(byte[]... parts) {
        // Each array is a separate receiveData call, so a frame spread over several arrays has to
        // be joined by the decoder.
        for (byte[] p : parts) decoder.receiveData(p, p.length);
    }

    /** Sends one frame and checks that it reached the FrameListener whole. */
    private void send(int type, int... payload) {
        types.clear();
        frames.clear();
        feed(frame(type, payload));
        assertEquals(1, types.size());
        assertEquals(MsgType.fromCode(type), types.get(0));
        // The dispatched values start with the header, so index 3 is the length byte and index 4
        // the first payload byte; payload must not be empty.
        assertEquals(payload.length, frames.get(0)[3]);
        assertEquals(payload[0], frames.get(0)[4]);
    }

    @Test
    public void frameSplitAcrossNotificationsIsPutTogether() {
        for (int cut : new int[]{3, 7}) {
            // Cut 3 splits inside the header; cut 7 leaves only the last checksum byte of the
            // 8-byte frame. The volume differs per pass, 23 then 27, so each pass proves a new
            // frame was decoded.
            byte[] f = frame(0, 0x61, 20 + cut);
            byte[] a = new byte[cut];
            byte[] b = new byte[f.length - cut];
            System.arraycopy(f, 0, a, 0, cut);
            System.arraycopy(f, cut, b, 0, b.length);
            types.clear();
            feed(a);
            assertTrue(types.isEmpty());
            feed(b);
            assertEquals(1, types.size());
            assertEquals(20 + cut, state.volume);
        }
    }

    @Test
    public void readWithTwoFramesAndTheStartOfAThirdDispatchesEach() {
        byte[] a = frame(0, 0x61, 11), b = frame(0, 0x62, 40), c = frame(0, 0x61, 12);
        types.clear();
        // The first read holds frames a and b plus 3 bytes of c, the second completes c, so three
        // dispatches are expected and c's volume 12 is the last one kept.
        feed(ByteBuffer.allocate(a.length + b.length + 3).put(a).put(b).put(c, 0, 3).array(),
                Arrays.copyOfRange(c, 3, c.length));
        assertEquals(3, types.size());
        assertEquals(40, state.maxVolume);
        assertEquals(12, state.volume);
    }

    @Test
    public void longFrameSplitOverReadsIsPutTogether() {
        String name = "Radio Eins".repeat(14);
        // 140 characters plus the id give a 141-byte payload and a 147-byte frame, read as 20 then
        // 127 bytes; 141 is negative as a Java byte, so the name only matches if the length is
        // read unsigned.
        byte[] f = frame(0, text(0xB3, name, StandardCharsets.UTF_8));
        feed(Arrays.copyOfRange(f, 0, 20), Arrays.copyOfRange(f, 20, f.length));
        assertEquals(name, state.getTrackInfo().getProgramName());
    }

    @Test
    public void badChecksumAndOtherFrameTypesAreDropped() {
        send(0, 0x61, 30);
        byte[] bad = frame(0, 0x61, 5);
        // Raising the low checksum byte by one is enough for the frame to be refused, so volume
        // keeps 30.
        bad[bad.length - 1]++;
        types.clear();
        feed(bad);
        assertTrue(types.isEmpty());
        assertEquals(30, state.volume);
        // a TIME or DSP_DATA frame carrying the same bytes changes nothing
        send(2, 0x61, 5);
        send(4, 0x61, 5);
        assertEquals(30, state.volume);
        // the buffer was cleared, so the next good frame decodes
        send(0, 0x61, 6);
        assertEquals(6, state.volume);
    }

    @Test
    public void modeVolumeToneAndPresetReports() {
        send(0, 0x02);
        assertEquals(2, state.mode);
        send(0, 0x62, 40);
        assertEquals(40, state.maxVolume);
        send(0, 0x63, 3);
        send(0, 0x73, 9);
        send(0, 0x64, 12);
        assertEquals(3, state.getToneSettings().getEq1());
        assertEquals(9, state.getToneSettings().getEq2());
        assertEquals(12, state.getToneSettings().getEq3());
        send(0, 0x65, 4);
        send(0, 0x66, 11);
        assertEquals(4, state.balance);
        assertEquals(11, state.fade);
        // These two codes carry no value byte; the test expects each code alone to select an
        // effect mode, 3 and 10.
        send(0, 0x69);
        assertEquals(3, state.efxMode);
        send(0, 0x77);
        assertEquals(10, state.efxMode);
        send(0, 0x60, 0);
        assertFalse(state.muteOn);
    }

    @Test
    public void eqBandAndDspReports() {
        send(0, 0xF1, 0xB2);
        send(0, 0xFC, 11, 20);
        assertEquals(20, state.eqGains[11]);
        // models 161 and 163 number their 28 bands through IndexTable.indexValues
        send(0, 0xF1, 161);
        assertEquals(161, state.getHwCode());
        send(0, 0xFC, 11, 25);
        assertEquals(25, state.eqGains[8]);
        // Back to 0xB2 so later tests on the shared state are not remapped.
        send(0, 0xF1, 0xB2);

        send(0, 0xE0, 6, 3);
        assertEquals(3, state.crossover.tweeterFreq);
        send(0, 0xE0, 28, 2);
        assertEquals(2, state.drc.slope);
        send(0, 0xE0, 10, 5);
        assertEquals(5, state.drc.gain);
        // The delay follows the channel as two bytes: 1 × 256 + 44 = 300.
        send(0, 0xE0, 12, 3, 1, 44);
        assertEquals(300, state.channelDelays[3]);
        send(0, 0xE0, 16, 17);
        assertEquals(17, state.subVolume);
        send(0, 0xE0, 21, 7, 9);
        assertEquals(9, state.qValues[7]);
    }

    @Test
    public void radioFrequencyAndPresetReports() {
        SystemState.ZoneConfig zones = state.getZones();
        send(0, 0x30, 2, 4);
        assertEquals(2, zones.getBand());
        assertEquals(4, zones.getChannels()[2].getChannelIndex());
        // Frequency bytes read big-endian: 0x271A = 10010.
        send(0, 0x33, 0, 0x27, 0x1A);
        assertEquals(10010, zones.getFrequency());
        // Channel 1, preset 6 holds 0x222E = 8750 and is read back at index 5, so presets count
        // from 1 in the frame.
        send(0, 0x34, 1, 6, 0x22, 0x2E);
        assertEquals(8750, zones.getChannels()[1].getChannelValue(5));
        send(0, 0x32, 1);
        assertTrue(zones.locEnabled);
        send(0, 0x3A, 0);
        assertFalse(zones.taStatus);
    }

    @Test
    public void musicTextInGbkAndUtf8() {
        SystemState.ServiceInfo music = state.getServiceInfo();
        send(0, text(0x5C, "你好", Charset.forName("GB2312")));
        assertEquals("你好", music.getTitle());
        send(0, text(0x5D, "你好", StandardCharsets.UTF_8));
        assertEquals("你好", music.getArtist());
        int[] jl = text(0x91, "x歌名", StandardCharsets.UTF_8);
        // The byte after the id, 'x' in the string, becomes 3; the expected title leaves that byte
        // out.
        jl[1] = 3;
        send(0, jl);
        assertEquals("歌名", music.getTitle());
        // Two time bytes, expected as 1 × 60 + 5 = 65.
        send(0, 0x59, 1, 5);
        assertEquals(65, music.getCurrentTime());
    }

    @Test
    public void unicodeId3WithoutTextIsEmpty() {
        send(0, 0x91, 1, 0);
        assertEquals("", state.getServiceInfo().getTitle());
    }

    @Test
    public void dabReports() {
        SystemState.TrackInfo dab = state.getTrackInfo();
        send(0, text(0xB3, "Radio Eins", StandardCharsets.UTF_8));
        assertEquals("Radio Eins", dab.getProgramName());
        // Four bytes big-endian: 2 × 65536 + 0xB8 × 256 + 0xB0 = 131072 + 47104 + 176 = 178352.
        send(0, 0xB2, 0, 0x02, 0xB8, 0xB0);
        assertEquals(178352, dab.getFrequency());
        send(0, 0xB7, 1);
        assertTrue(dab.isPlaying());
    }

    @Test
    public void dabNameEndsOnlyAfterAFileExtension() {
        send(0, text(0xB3, "Sauerland", StandardCharsets.UTF_8));
        assertEquals("Sauerland", state.getTrackInfo().getProgramName());
        // A name without an extension is kept whole; this one is cut right after .mp3, dropping "
        // ~1".
        send(0, text(0xB3, "Song.mp3 ~1", StandardCharsets.UTF_8));
        assertEquals("Song.mp3", state.getTrackInfo().getProgramName());
    }

    @Test
    public void settingsReports() {
        send(0, 0xE1, 7, 2);
        assertEquals(2, state.language);
        send(0, 0xE1, 20, '1', '.', '0', '2', 'a', 'b', 'c', 'd');
        assertTrue(state.firmwareVersionAvailable);
        assertEquals("1.02abcd", new String(state.firmwareVersion, StandardCharsets.US_ASCII));
        send(0, 0xE3, 1, 1);
        assertEquals(1, state.tabletParking);
        // Index 54 of an 0xE2 report is expected in slot 16 of xover2WayValues, while 0xE4 index
        // 26 keeps its index.
        send(0, 0xE2, 54, 8);
        assertEquals(8, state.xover2WayValues[16]);
        send(0, 0xE4, 26, 4);
        assertEquals(4, state.xoverValues[26]);
        send(0, 0xFD, '4', '3', '2', '1');
        assertArrayEquals("4321".getBytes(StandardCharsets.US_ASCII), state.btPinCode);
    }

    @Test
    public void swcReports() {
        send(5, 0x04, 1);
        assertEquals(1, state.switchMode);
        send(5, 0x03, 0x01, 7, 9);
        assertEquals(7, state.swcKeyIndex);
        assertEquals(9, state.swcKeyValue);
    }

    @Test
    public void displayStatusBits() {
        // P0: USB 2, SD 1, disc 2; P1 bit 6 clear; P4: output, mute, switch on, loudness bit clear
        send(3, 0x26, 0x00, 0x00, 0x00, 0x92);
        assertEquals(2, state.bandIndex);
        assertEquals(1, state.inputId);
        assertEquals(2, state.sourceId);
        assertTrue(state.isSystemInitialized());
        assertTrue(state.outputOn && state.muteOn && state.switchOn && state.loudnessOn);
        // Only two bytes: P1 has bit 6 set and no P4 follows, and every flag is expected false.
        send(3, 0x00, 0x40);
        assertFalse(state.isSystemInitialized());
        assertFalse(state.outputOn || state.muteOn || state.switchOn || state.loudnessOn);
    }
}
