/*
 * Reassembles framed bytes from a device link, checks each frame and decodes its payload into
 * fields of the shared SystemState singleton; it also passes outgoing command frames on. Bytes
 * enter through receiveData, which appends them to a fixed buffer and calls extractPacket. That
 * method finds the 0xFA 0xF5 header, waits until the length byte says the frame is complete,
 * verifies the checksum and hands a copy to dispatchPacket. dispatchPacket fills the shared data
 * array and routes on the frame type byte and the first payload byte, then gives the raw frame to
 * the FrameListener. The decode methods read data[] and dataLength as dispatchPacket left them, so
 * they only make sense inside that call.
 */
package app.bt.command;

import android.annotation.SuppressLint;

import app.bt.command.IndexTable.MsgId;
import app.bt.command.IndexTable.MsgType;
import app.bt.command.SystemState.ChannelData;
import app.bt.command.SystemState.TrackInfo;
import app.bt.command.SystemState.ServiceInfo;
import app.bt.command.SystemState.ZoneConfig;
import app.callback.ByteListener;
import app.callback.ConnectCallback;
import app.callback.ErrorCallback;
import app.callback.FrameListener;
import app.callback.ReadyCallback;
import app.callback.TimeoutCallback;
import app.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * A single instance is created lazily by getInstance. receiveData, extractPacket and
 * dispatchPacket synchronize on that instance, so frames from concurrent reads are decoded one
 * after another.
 */
public class DataDecoder {
    static final String TAG = "b";
    /**
     * getChineseString searches these in array order, not by their position in the text, and cuts
     * a name right after the first one it finds. The repeated entries such as "dat" and "asf" only
     * search again.
     */
    private final String[] mediaExtensions = new String[]{"vqf", "aiff", "au", "aac+", "m4a", "ogg", "mid", "ape", "flac","vqf", "mp3pro", "aac", "asf", "md", "cd", "ra", "mod","wav", "wma", "mp3", "mp4", "wmv", "asf", "asx", "rm","rmvb", "mpg", "mpeg", "mpe", "3gp", "mov", "m4v","avi", "dat", "mkv", "flv", "vob", "dat"};
    /**
     * Every decode method writes into this shared state object, and other code reads the decoded
     * values from the same object.
     */
    SystemState settings = SystemState.getInstance();
    private ConnectCallback musicListener;
    private ReadyCallback dabListener;
    private ErrorCallback settingsListener;
    private TimeoutCallback eqListener;
    /**
     * Payload of the frame being dispatched. data[0] is the message id (frame byte 4) and
     * data[1..] are its arguments, each 0..255. Entries past dataLength still hold values from
     * earlier frames.
     */
    private int[] data = new int[1024];
    /**
     * The whole current frame as unsigned ints, header and checksum included. It goes unchanged to
     * the FrameListener, and entries past this frame's length keep older bytes.
     */
    private int[] rawData = new int[1024];
    /**
     * Payload length from frame byte 3. It is at least 1 while decoding, because extractPacket
     * never dispatches a zero-length frame.
     */
    private int dataLength = 0;
    private static volatile DataDecoder instance;
    // buffer store data from MCU
    byte[] buffer = new byte[10240];
    /**
     * Count of valid bytes at the start of buffer; each new read is appended at this offset.
     */
    int bufferLength = 0;
    /**
     * While this is nonzero the header search is skipped, so a 0xFA 0xF5 pair inside a pending
     * payload is not taken for a new frame start.
     */
    int packetLength = 0; // if is zero, will parse header

    private ByteListener commandSender;
    private FrameListener packetListener;

    /**
     * Private, so instances come only from getInstance.
     */
    private DataDecoder() {
    }

    /**
     * Sends the preset command that matches settings.efxMode. This is the reverse of the mapping
     * that decodeSettingInfo and dispatchPacket apply to incoming preset ids (0 user, 1 off, 2
     * pop, 3 classic, 4 rock, 5 jazz, 6 flat, 7 country, 8 bass, 9 concert, 10 stadium). Any other
     * mode sends nothing.
     */
    public static void sendEqualizerName() {
        SystemState settings = SystemState.getInstance();

        switch (settings.efxMode) {
            case 0:
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_EQ_USER, null));
                break;
            case 1:
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_EQ_OFF, null));
                break;
            case 2:
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_EQ_POP, null));
                break;
            case 3:
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_EQ_CLASSIC, null));

                break;
            case 4:
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_EQ_ROCK, null));
                break;
            case 5:
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_EQ_JAZZ, null));
                break;
            case 6:
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_EQ_FLAT, null));
                break;
            case 7:
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_EQ_COUNTRY, null));
                break;
            case 8:
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_EQ_BASS, null));
                break;
            case 9:
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_EQ_CONCERT, null));
                break;
            case 10:
                DataDecoder.getInstance().sendPacket(PacketBuilder.buildCommandWithValue(MsgId.MSG_SETTING_EQ_STADIUM, null));
                break;
        }
    }

    /**
     * Formats bytes start to end-1 as two lowercase hex digits, each followed by a space. For
     * example, bytes 0xFA 0xF5 give "fa f5 ". It is used only for log text.
     */
    public static String toHexString(byte[] data, int start, int end) {
        String buff = "";
        for (int i = start; i < end; i++)
            buff = buff + String.format("%02x", Byte.valueOf(data[i])) + " ";
        return buff;
    }

    /**
     * len is the full frame length. The low byte of (sum of payload bytes + 2) must equal the last
     * frame byte. Example: payload 0x10 0x05 sums to 0x15, plus 2 gives 0x17, so the last byte
     * must be 0x17.
     */
    private boolean verifyChecksum(byte[] data, int len) {
        synchronized (this) {
            // Only the low byte of this 16-bit value is compared, so the second-to-last frame byte
            // never affects the result.
            int se = (data[len - 2] & 0xFF) * 256 + (data[len - 1] & 0xFF);
            int allsum = 0;
            // Bytes 0..3 (header, type, length) and the two trailing checksum bytes are left out,
            // so only the payload is summed.
            for (int i = 4; i < len - 2; i++) {
                allsum = allsum + (data[i] & 0xFF);
            }

            allsum = allsum + 2;

            // final
            allsum = allsum & 0xFF;
            se = se & 0xFF;
            return allsum == se;
        }
    }

    /**
     * Takes at most one frame per pass and calls itself while bytes remain. A frame is 2 header
     * bytes, a type byte, a length byte, that many payload bytes and 2 checksum bytes. Partial
     * frames stay in buffer until a later receiveData call completes them.
     */
    private synchronized void extractPacket() {
        // 1 find header
        int headerStart = -1;
        // The loop stops one short of bufferLength so that buffer[i+1] stays within the valid
        // bytes.
        for (int i = 0; i < bufferLength - 1; i++) {
            if ((buffer[i] == (byte)0xFA) && (buffer[i+1] == (byte)0xF5)) {
                // When a body is already pending, every match is skipped, headerStart stays -1 and
                // the pending frame is not cut.
                if (packetLength != 0) {
                    continue;
                }
                headerStart = i;
                break;
            }
        }

        // cut buffer
        if (headerStart >= 0) {
            // Shifting the header to index 0 drops any noise bytes in front of it. From here on,
            // the type is at buffer[2] and the length at buffer[3].
            bufferLength = bufferLength - headerStart;
            // copy
            System.arraycopy(buffer, headerStart, buffer, 0, bufferLength);
        }

        // 2 if header not found, get more data
        if (bufferLength < 6) {
            return;
        }

        if (packetLength == 0) {
            // 3 if change state to wait for body
            packetLength = buffer[3] & 0xFF;
        }

        // A zero length byte stops parsing here with packetLength still 0. Otherwise the frame
        // needs packetLength + 6 bytes in total; for example, length byte 3 needs 9 buffered bytes
        // before it is checked.
        if ((packetLength <= 0) || (bufferLength < (packetLength + 6))) {
            return;
        }

        // The frame is copied out before dispatch because the buffer is shifted right afterwards.
        if (verifyChecksum(buffer, packetLength + 6)) {
            byte[] temp = new byte[packetLength + 6];
            System.arraycopy(buffer, 0, temp, 0, packetLength + 6);
            dispatchPacket(temp);
            // cut buffer
            bufferLength = bufferLength - (packetLength + 6);
            // copy
            System.arraycopy(buffer, packetLength + 6, buffer, 0, bufferLength);
        } else {
            // clear buffer
            bufferLength = 0;
        }

        // Both paths reset this so the next pass searches for a header again. A failed checksum
        // has already dropped every buffered byte, including any later frames in the same read.
        packetLength = 0;
        // the same read may hold the next packet, or its start
        if (bufferLength > 0) {
            extractPacket();
        }
    }

    /**
     * Receives one complete, checksummed frame. Byte 2 gives the message type and byte 4 the
     * message id. ORDER frames go to a decoder chosen by id ranges, SWC frames are handled inline,
     * and STATUS and DISPLAY frames go to decodeSystemInfo.
     */
    private synchronized void dispatchPacket(byte[] data) {
        // a packet is matched
        // log
        String log = "收到数据包： " + "packet " + toHexString(data, 0, data.length);

        // decode

        MsgType keyword = MsgType.fromCode(data[2] & 0xFF);
        // order only feeds the log text. Routing below uses this.data[0], which holds the same
        // byte.
        MsgId order = MsgId.fromCode(data[4] & 0xFF);

        if (keyword == MsgType.ORDER) {
            String msg = "收到数据包：" + "key:" + keyword.name() + String.format(" 0x%02x %d", keyword.getCode(), keyword.getCode()) + " " + "order:" + order.name() + String.format(" 0x%02x %d", order.getCode(), order.getCode()) + " " + "数据:" + toHexString(data, 5, (data.length - 2));
        }
        // The payload loop copies frame bytes 4..(4 + length - 1); the second loop keeps the whole
        // frame for the listener.
        dataLength = data[3] & 0xFF;
        for (int i = 0; i < dataLength; i++) {
            this.data[i] = data[i + 4] & 0xFF;
        }
        for (int i = 0; i < data.length; i++) {
            this.rawData[i] = data[i] & 0xFF;
        }

        int order1 = this.data[0];

        // The range tests come first, so each single-id branch below only ever sees codes that
        // fall outside the earlier ranges. An ORDER id that matches nothing falls through to
        // decodeSystemInfo.
        if (keyword == MsgType.ORDER) {
            if (order1 >= MsgId.MSG_RADIO_M1.getCode() && order1 <= MsgId.MSG_RCSP_RADIO_TP.getCode()) {
                decodeRadioInfo();
            } else if (order1 >= MsgId.MSG_SETTING_BASS.getCode() && order1 <= MsgId.MSG_SETTING_EQ_USER.getCode()) {
                decodeSettingInfo();

            } else if (order1 == MsgId.MSG_SETTING_MID.getCode()) {
                this.settings.getToneSettings().setEq2(this.data[1]);
            } else if (order1 == MsgId.MSG_SETTING_EQ_BASS.getCode()) {
                this.settings.efxMode = 8;
            } else if (order1 == MsgId.MSG_SETTING_EQ_COUNTRY.getCode()) {
                this.settings.efxMode = 7;
            } else if (order1 == MsgId.MSG_SETTING_EQ_CONCERT.getCode()) {
                this.settings.efxMode = 9;
            } else if (order1 == MsgId.MSG_SETTING_EQ_STADIUM.getCode()) {
                this.settings.efxMode = 10;
            } else if ((order1 >= MsgId.MSG_MUSIC_0.getCode() && order1 <= MsgId.MSG_MUSIC_ID3_ALBUM.getCode()) || (order1 >= MsgId.MSG_MUSIC_ID3_FILE_NAME_JL.getCode() && order1 <= MsgId.MSG_MUSIC_ID3_ALBUM_JL.getCode())) {
                decodeMusicInfo();
            } else if (order1 >= MsgId.MSG_DAB_BAND.getCode() && order1 <= MsgId.MSG_DAB_CURR_ID.getCode()) {
                decodeDabInfo();
            } else if (order1 == MsgId.MSG_APP_DSP.getCode()){
                decodeAppDsp();
            } else if (order1 == MsgId.MSG_APP_SETTING.getCode()){
                decodeAppSetting();
            } else if (order1 == MsgId.MSG_APP_XOVER.getCode()){
                decodeAppXOver();
            } else if (order1 == MsgId.MSG_APP_XOVER_DB.getCode()){
                decodeAppXOverDb();
            } else if (order1 == MsgId.MSG_APP_TABLET.getCode()){
                decodeAppTablet();
            } else if (order1 == MsgId.MSG_APP_EQ_USER_40.getCode()) {
                decodeEqUser40();
            } else {
                decodeSystemInfo(keyword.getCode());
            }
        } else if (keyword != MsgType.STATUS && keyword != MsgType.DISPLAY) {
            // Every frame type other than ORDER, STATUS and DISPLAY arrives here, but only SWC
            // changes state; the others just reach the listener below.
            if(keyword == MsgType.SWC) {
                Logger.log(this.TAG, String.format("keyword == DataSet.KEYWORD.SWC: %02x, %02x, %02x", new Object[]{Integer.valueOf(this.data[0]), Integer.valueOf(this.data[1]), Integer.valueOf(this.data[2]), Integer.valueOf(this.data[3])}));
                // Id 0x04 stores a switch mode from data[1]. Id 0x03 with data[1] equal to 1
                // stores a key index from data[2] and a key value from data[3].
                if(order1 == 0x04) {
                    this.settings.switchMode = this.data[1];
                } else if(order1 == 0x03) {
                    if (this.data[1] == 0x01){
                        this.settings.swcKeyIndex = this.data[2];
                        this.settings.swcKeyValue = this.data[3];
                    }

                }
            }
        } else {
            decodeSystemInfo(keyword.getCode());
        }
        // Called for every dispatched frame after decoding, so the listener already sees
        // SystemState updated. It receives the shared rawData array, which the next frame
        // overwrites.
        if (this.packetListener != null) {
            this.packetListener.onFrame(keyword, this.rawData);
        }
    }

    /**
     * data[1] selects one setting and data[2] is its new value. Selectors not listed, such as 10
     * and 15, are ignored. Selector 18 also applies the value through setMaxVolume.
     */
    private void decodeAppSetting() {
        String log = "decodeAPP data[1] = " + this.data[1] + " data[2] = " + this.data[2];
        switch (this.data[1]){
            case 0:
                this.settings.regionalValue = this.data[2];
                break;
            case 1:
                this.settings.rdsValue = this.data[2];
                break;
            case 2:
                this.settings.taValue = this.data[2];
                break;
            case 3:
                this.settings.afValue = this.data[2];
                break;
            case 4:
                this.settings.eonValue = this.data[2];
                break;
            case 5:
                this.settings.piRegionalValue = this.data[2];
                break;
            case 6:
                this.settings.ptyValue = this.data[2];
                break;
            case 7:
                this.settings.language = this.data[2];
                break;
            case 8:
                this.settings.clockFormat = this.data[2];
                break;
            case 9:
                this.settings.dateFormat = this.data[2];
                break;
            case 11:
                this.settings.analog = this.data[2];
                break;
            case 12:
                this.settings.animationTime = this.data[2];
                break;
            case 13:
                this.settings.demoMode = this.data[2];
                break;
            case 14:
                this.settings.loudness = this.data[2];
                break;
            case 16:
                this.settings.sourceSwitch = this.data[2];
                break;
            case 17:
                this.settings.volStepValue = this.data[2];
                break;
            case 18:
                this.settings.volMaxValue = this.data[2];
                this.settings.setMaxVolume(this.data[2]);
                break;
            case 19:
                this.settings.volDefaultValue = this.data[2];
                break;
            case 20:
                // Selector 20 takes eight version bytes from data[2..9]. If the payload is
                // shorter, the missing bytes are whatever earlier frames left in data[].
                for(int i = 0; i < 8; i++) {
                    this.settings.firmwareVersion[i] =  (byte) (this.data[2 + i] & 0xFF);
                }
                this.settings.firmwareVersionAvailable = true;
            default:
                break;
        }
    }

    /**
     * data[1] selects output, parking or language, and data[2] is the value; other selectors are
     * ignored.
     */
    private void decodeAppTablet() {
        String log = "decodeAPPTablet data[1] = " + this.data[1] + " data[2] = " + this.data[2];
        switch (this.data[1]){
            case 0:
                this.settings.tabletOutput = this.data[2];
                break;
            case 1:
                this.settings.tabletParking = this.data[2];
                break;
            case 2:
                this.settings.tabletLanguage = this.data[2];
                break;
        }
    }

    /**
     * Turns selector data[1] into a slot. 0 is the network type; 1..16 map to
     * xover41Values[0..15]; 17..31 map to xover2WayValues[0..14]; 32..52 map to
     * xover3WayValues[0..20]. For example, selector 20 writes xover2WayValues[3]. Selectors above
     * 54 are ignored.
     */
    private void decodeAppXOver() {
        String log = "decodeAPPXOver data[1] = " + this.data[1] + " data[2] = " + this.data[2];
        switch (this.data[1]){
            case 0:
                this.settings.xoverNetwork = this.data[2];
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                this.settings.xover41Values[this.data[1] - 1] = this.data[2];
                break;
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                this.settings.xover2WayValues[this.data[1] - 17] = this.data[2];
                break;
            // Selectors 53 and 54 carry the two-way array on past the 15 slots filled by 17..31,
            // into indices 15 and 16.
            case 53:
                this.settings.xover2WayValues[15] = this.data[2];
                break;
            case 54:
                this.settings.xover2WayValues[16] = this.data[2];
                break;

            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
                this.settings.xover3WayValues[this.data[1] - 32] = this.data[2];
                break;
        }
    }

    /**
     * Stores data[2] at index data[1]; an index past the array is dropped.
     */
    private void decodeAppXOverDb() {
        String log = "decodeAPPXOverDB data[1] = " + this.data[1] + " data[2] = " + this.data[2];

        // data[1] is never negative, since dispatchPacket masks every byte with 0xFF, so only the
        // upper bound needs checking.
        if (this.data[1] < this.settings.xoverValues.length) {
            this.settings.xoverValues[this.data[1]] = this.data[2];
        }
    }

    /**
     * data[1] selects one DSP parameter. Each group notifies its own callback: musicListener for
     * crossover and DRC values, dabListener for delay values, settingsListener for sub volume and
     * the al* values, and eqListener for Q values. Selectors 0, 4, 5, 26, 29 and 30 notify no one.
     */
    private void decodeAppDsp() {
        switch (this.data[1]){
            case 0:
                this.settings.efxDsp = this.data[2];
                break;
            case 4:
                this.settings.xbassFreq = this.data[2];
                break;
            case 5:
                this.settings.xbassGain = this.data[2];
                break;
            case 6:
                this.settings.crossover.tweeterFreq = this.data[2];
                if (musicListener != null){
                    musicListener.fire();
                }
                break;
            case 7:
                this.settings.crossover.tweeterGain = this.data[2];
                if (musicListener != null){
                    musicListener.fire();
                }
                break;
            case 8:
                this.settings.crossover.tweeterHpfFreq = this.data[2];
                if (musicListener != null){
                    musicListener.fire();
                }
                break;
            case 9:
            // Selectors 9 and 28 both write the same drc.slope field.
            case 28:
                this.settings.drc.slope = this.data[2];
                if (musicListener != null){
                    musicListener.fire();
                }
                break;
            case 10:
                this.settings.drc.gain = this.data[2];
                if (musicListener != null){
                    musicListener.fire();
                }
                break;
            case 11:
                this.settings.delayPosition = this.data[2];
                if (dabListener != null) {
                    dabListener.fire();
                }
                break;
            case 12:
                // channel index in data[2], 16-bit delay value in data[3..4]
                if (this.data[2] < this.settings.channelDelays.length) {
                    // Big-endian 16-bit value. For example, data[3] = 0x01 and data[4] = 0x2C give
                    // 300.
                    this.settings.channelDelays[this.data[2]] = (this.data[3] & 0xFF) << 8 | this.data[4] & 0xFF;
                    Logger.log(TAG, "Delay: " + this.data[2] + " value: " + this.settings.channelDelays[this.data[2]]);
                }
                // The callback fires even when the channel index was out of range and nothing was
                // stored.
                if (dabListener != null) {
                    dabListener.fire();
                }
                break;
            case 14:
                this.settings.delaySize = this.data[2];
                if (dabListener != null) {
                    dabListener.fire();
                }
                break;
            case 15:
                this.settings.crossover.subLpfFreq = this.data[2];
                if (musicListener != null){
                    musicListener.fire();
                }
                break;
            case 25:
                this.settings.delayUnit = this.data[2];
                if (dabListener != null) {
                    dabListener.fire();
                }
                break;
            case 26:
                this.settings.efx3d = this.data[2];
                break;
            case 16:
                this.settings.subVolume = this.data[2];
                if (settingsListener != null) {
                    settingsListener.fire();
                }
                break;
            case 29:
                this.settings.crossover.lpfFreq = this.data[2];
                break;
            case 30:
                this.settings.crossover.lpfGain = this.data[2];
                break;
            case 19:
                this.settings.crossover.subLpfGain = this.data[2];
                if (musicListener != null){
                    musicListener.fire();
                }
                break;
            case 18:
                this.settings.crossover.subLpfSlope = this.data[2];
                if (musicListener != null){
                    musicListener.fire();
                }
                break;
            case 20:
                this.settings.crossover.subPhase = this.data[2];
                if (musicListener != null){
                    musicListener.fire();
                }
                break;
            case 22:
                this.settings.alLevel = this.data[2];
                if (settingsListener != null) {
                    settingsListener.fire();
                }
                break;
            case 23:
                this.settings.alGain = this.data[2];
                if (settingsListener != null) {
                    settingsListener.fire();
                }
                break;
            case 24:
                this.settings.alDirect = this.data[2];
                if (settingsListener != null) {
                    settingsListener.fire();
                }
                break;
            case 21:
                // data[2] is the band index and data[3] its Q value. An out-of-range band is
                // skipped, but eqListener still fires.
                if (this.data[2] < this.settings.qValues.length) {
                    this.settings.qValues[this.data[2]] = this.data[3];
                    Logger.log(TAG, "EQ-Q: " + this.data[2] + " value: " + this.data[3]);
                }
                if (eqListener != null) {
                    eqListener.fire();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Updates the TrackInfo held by SystemState from the id in data[0]. The text ids decode
     * data[1..] through getChineseString; the numeric ids read one byte, except the frequency,
     * which reads four.
     */
    private void decodeDabInfo() {
        MsgId type = MsgId.fromCode(this.data[0]);
        TrackInfo dabInfo = this.settings.getTrackInfo();
        switch (type) {
            case MSG_DAB_TOTAL_CH:
                dabInfo.setChannelCount(this.data[1]);
                String total = "DataDecoder->decodeDabInfo()-line173 MSG_DAB_TOTAL_CH:" + this.data[1];
                break;
            case MSG_DAB_CURR_CH:
                // 255 leaves the current channel unchanged.
                if (this.data[1] != 255) {
                    dabInfo.setCurrentChannel(this.data[1]);
                }
                String channel = "DataDecoder->decodeDabInfo()-line176 MSG_DAB_CURR_CH:" + this.data[1];
                break;
            case MSG_DAB_CURR_FREQ:
                // Big-endian 32-bit value from data[1..4]. For example, 00 03 4A 10 gives 215568.
                int freq = (this.data[1] & 0xFF) << 24 | (this.data[2] & 0xFF) << 16 | (this.data[3] & 0xFF) << 8 | this.data[4] & 0xFF;
                dabInfo.setFrequency(freq);
                String frequency = "DataDecoder->decodeDabInfo()-line179 MSG_DAB_CURR_FREQ:" + freq;
                break;
            case MSG_DAB_NAME:
                String name = getChineseString();
                dabInfo.setProgramName(name);
                String nameLog = "DataDecoder->decodeDabInfo()-line149 MSG_DAB_NAME:" + name;
                break;
            case MSG_DAB_ENS_NAME:
                String ensembleName = getChineseString();
                dabInfo.setStationText(ensembleName);
                String ensembleLog = "DataDecoder->decodeDabInfo()-line152 MSG_DAB_ENS_NAME:" + ensembleName;
                break;
            case MSG_DAB_PTY:
                String pty = getChineseString();
                dabInfo.setGenre(pty);
                String ptyLog = "DataDecoder->decodeDabInfo()-line155 MSG_DAB_PTY:" + pty + "  dabPara:" + dabInfo;
                break;
            case MSG_DAB_DLS:
                String dls = getChineseString();
                dabInfo.setStationName(dls);
                String dlsLog = "DataDecoder->decodeDabInfo()-line158 MSG_DAB_DLS:" + dls;
                break;
            case MSG_DAB_CONNECT:
                dabInfo.setPlaying(this.data[1] == 1);
                String connect = "DataDecoder->decodeDabInfo()-line204 MSG_DAB_CONNECT:" + dabInfo.isPlaying();
                break;
            case MSG_DAB_SIGNAL_SNR:
                dabInfo.setSnr(this.data[1]);
                String snr = "DataDecoder->decodeDabInfo()-line204 MSG_DAB_SIGNAL_SNR:" + this.data[1];
                break;
            case MSG_DAB_CURR_ID:
                dabInfo.setSignal(this.data[1]);
                String currentId = "DataDecoder->decodeDabInfo()-line204 MSG_DAB_CURR_ID:" + this.data[1];
                break;
            case MSG_DAB_SCAN:
                dabInfo.setTrackNumber(this.data[1]);
                String scan = "DataDecoder->decodeDabInfo()-line204 MSG_DAB_SCAN:" + this.data[1];
                break;
            case MSG_DAB_BAND:
                dabInfo.setBand(this.data[1]);
                String band = "DataDecoder->decodeDabInfo()-line204 MSG_DAB_BAND:" + this.data[1];
                break;
            default:
                break;
        }
    }

    /**
     * data[1] is a band index and data[2] its level. On hardware codes 161 and 163 the index first
     * goes through IndexTable.indexOf; on all other codes it is used as is. eqListener is told
     * afterwards.
     */
    private void decodeEqUser40() {
        Logger.log(TAG, "decodeEQUser40: " + this.data[1] + " " + this.data[2]);
        // The hardware code is stored by the MSG_APP_VER branch of decodeSystemInfo, so the
        // mapping depends on that frame arriving first.
        int hardwareCode = SystemState.getInstance().getHwCode();
        if (hardwareCode == 161 || hardwareCode == 163) {
            int id = IndexTable.indexOf(this.data[1]);
            this.settings.setLevel(id, this.data[2]);
        } else {
            this.settings.setLevel(this.data[1], this.data[2]);
        }

        if (eqListener != null) {
            eqListener.fire();
        }
    }

    /**
     * Updates the ServiceInfo held by SystemState from the id in data[0]. The INT and RDM ids only
     * build log text; RPT also stores repeatMode.
     */
    private void decodeMusicInfo() {
        MsgId type = MsgId.fromCode(this.data[0]);
        ServiceInfo musicInfo = this.settings.getServiceInfo();
        switch (type) {
            case MSG_MUSIC_PLAY:
                musicInfo.setPlaying(true);
                break;
            case MSG_MUSIC_PAUSE:
            case MSG_MUSIC_STOP:
                musicInfo.setPlaying(false);
                break;
            case MSG_MUSIC_INT:
                String log = "DataDecoder.class->decodeMusicInfo() MSG_MUSIC_INT " + this.data[1];
                break;
            case MSG_MUSIC_RDM:
                String rdm = "DataDecoder.class->decodeMusicInfo() MSG_MUSIC_RDM " + this.data[1];
                break;
            case MSG_MUSIC_RPT:
                String rpt = "DataDecoder.class->decodeMusicInfo() MSG_MUSIC_RPT: " + this.data[1];
                SystemState.getInstance().repeatMode = this.data[1];
                break;
            case MSG_MUSIC_CURR_TIME:
            // mininute : second
                musicInfo.setCurrentTime(this.data[1] * 60 + this.data[2]);
                break;
            case MSG_MUSIC_TOTAL_TIME:
                musicInfo.setTotalTime(this.data[1] * 60 + this.data[2]);
                break;
            case MSG_MUSIC_ID3_FILE_NAME:
            // GBK encode
                musicInfo.setFileName(getGbkString());
                break;
            case MSG_MUSIC_ID3_TITLE:
                musicInfo.setTitle(getGbkString());
                break;
            case MSG_MUSIC_ID3_ARTIST:
                musicInfo.setArtist(getGbkString());
                break;
            case MSG_MUSIC_ID3_ALBUM:
                musicInfo.setAlbum(getGbkString());
                break;

            // For the three _JL ids, data[1] selects the encoding: 3 is UTF-8, 1 is UTF-16, 0 is
            // GBK, and anything else gives empty text. The same bytes are decoded twice, once for
            // the file name and once for the title.
            case MSG_MUSIC_ID3_TITLE_JL:
                //JL
                if (this.data[1] == 3) { // UTF-8
                    musicInfo.setFileName(getUtf8String());
                    musicInfo.setTitle(getUtf8String());
                } else if (this.data[1] == 1) { //UNICODE
                    // An offset of 2 skips two more bytes after the selector, so UTF-16 text
                    // starts at data[4].
                    musicInfo.setFileName(getUnicodeString(2));
                    musicInfo.setTitle(getUnicodeString(2));
                } else if (this.data[1] == 0){//GBK
                    musicInfo.setFileName(getGbkString());
                    musicInfo.setTitle(getGbkString());
                } else {
                    musicInfo.setFileName("");
                    musicInfo.setTitle("");
                }
                break;

            case MSG_MUSIC_ID3_ARTIST_JL:
                // JL
                if (this.data[1] == 3) { //UTF-8
                    musicInfo.setArtist(getUtf8String());
                } else if (this.data[1] == 1) { //UNICODE
                    musicInfo.setArtist(getUnicodeString(2));
                } else if (this.data[1] == 0){//GBK
                    musicInfo.setArtist(getGbkString());
                } else {
                    musicInfo.setArtist("");
                }
                break;

            case MSG_MUSIC_ID3_ALBUM_JL:
                //JL
                if (this.data[1] == 3) { //UTF-8
                    musicInfo.setAlbum(getUtf8String());
                } else if (this.data[1] == 1) { //UNICODE
                    musicInfo.setAlbum(getUnicodeString(2));
                } else if (this.data[1] == 0){//GBK
                    musicInfo.setAlbum(getGbkString());
                } else {
                    musicInfo.setAlbum("");
                }
                break;

        }
    }

    /**
     * Updates the ZoneConfig held by SystemState from the id in data[0]. The RCSP flags and LOC
     * treat any nonzero data[1] as on, while stereo is on only when data[1] is exactly 1.
     */
    private void decodeRadioInfo() {
        MsgId type = MsgId.fromCode(this.data[0]);
        ZoneConfig radio = this.settings.getZones();
        ChannelData[] presetItems = radio.getChannels();
        // Computed for every id but used only by MSG_RADIO_FREQ. For example, data[2] = 0x22 and
        // data[3] = 0x1E give 8734.
        int freq = this.data[2] * 256 + this.data[3];
            switch (type) {
            case MSG_RADIO_LIST:
                if (this.data[1] < presetItems.length) {
                    // data[1] picks the channel set, data[2] is a 1-based slot turned 0-based, and
                    // data[3..4] is a big-endian value. A set index past the array is ignored.
                    presetItems[this.data[1]].setChannelValue(this.data[2]-1, this.data[3]*256 + this.data[4]);
                }
                String log = "freq:" + (this.data[3]*256 + this.data[4]);
                break;
            case MSG_RADIO_BAND:
                // data[1] serves both as the band and as the index of the channel set whose
                // current index becomes data[2]. The channel array is read again after setBand.
                radio.setBand(this.data[1]);
                ChannelData[] radioPresetItems = radio.getChannels();
                if (this.data[1] < radioPresetItems.length) {
                    radioPresetItems[this.data[1]].setChannelIndex(this.data[2]);
                }
                String band = "DataDecoder.class->decodeRadioInfo() data[1] :" + this.data[1] + "  data[2]: " + this.data[2];
                break;
            case MSG_RADIO_FREQ:
                radio.setFrequency(freq);
                break;
            case MSG_RADIO_AM_EN:
                if (this.data[1] == 0){
                    this.settings.setAmEnabled(false);
                } else {
                    this.settings.setAmEnabled(true);
                }
                break;
            case MSG_RADIO_ST:
                Logger.log(TAG, "MSG_RADIO_ST: " + this.data[1]);
                if (this.data[1] == 1){
                    radio.setStereoOn(true);
                } else {
                    radio.setStereoOn(false);
                }
                break;
            case MSG_RADIO_LOC:
                Logger.log(TAG, "MSG_RADIO_LOC: " + this.data[1]);
                if (this.data[1] == 0){
                    radio.locEnabled = false;
                } else {
                    radio.locEnabled = true;
                }
                break;

                case MSG_RCSP_RADIO_STO:
                Logger.log(TAG, "MSG_RCSP_RADIO_STO: " + this.data[1]);
                if (this.data[1] == 0){
                    radio.stStatus = false;
                } else {
                    radio.stStatus = true;
                }
                break;
            case MSG_RCSP_RADIO_AF:
                Logger.log(TAG, "MSG_RCSP_RADIO_AF: " + this.data[1]);
                if (this.data[1] == 0){
                    radio.afStatus = false;
                } else {
                    radio.afStatus = true;
                }
                break;
            case MSG_RCSP_RADIO_TA:
                Logger.log(TAG, "MSG_RCSP_RADIO_TA: " + this.data[1]);
                if (this.data[1] == 0){
                    radio.taStatus = false;
                } else {
                    radio.taStatus = true;
                }
                break;
            case MSG_RCSP_RADIO_TP:
                Logger.log(TAG, "MSG_RCSP_RADIO_TP: " + this.data[1]);
                if (this.data[1] == 0){
                    radio.tpStatus = false;
                } else {
                    radio.tpStatus = true;
                }
                break;
        }
    }

    /**
     * For ORDER frames, data[0] selects a single setting. STATUS frames change nothing. DISPLAY
     * frames pack status bits into payload bytes 0..4, and every DISPLAY frame marks the
     * configuration as loaded.
     */
    private void decodeSystemInfo(int keyword) {
        MsgId order = MsgId.fromCode(this.data[0]);
        int temp;
        if (keyword == MsgType.ORDER.getCode()) {
            switch (order) {
                case MSG_SYS_RADIO:
                case MSG_SYS_USB:
                case MSG_SYS_BT:
                case MSG_SYS_DISC:
                case MSG_SYS_AUX_IN:
                case MSG_SYS_SD:
                case MSG_SYS_DAB:
                    // The raw id code itself is stored as the system mode.
                    this.settings.setSystemMode(this.data[0]);
                    break;
                case MSG_SETTING_VOL:
                case MSG_APP_VOL_INIT:
                    settings.setVolume(this.data[1]);
                    break;
                case MSG_SETTING_VOL_MAX:
                    settings.setMaxVolume(this.data[1]);
                    break;
                case MSG_SETTING_ONE_LED:
                    // Values above 2 are ignored, so rgbMode stays at 0, 1 or 2.
                    if (this.data[1] <= 0x02) {
                        settings.rgbMode = this.data[1];
                    }
                    break;
                case MSG_APP_EQ_USER:
                    int[] channelLevels = this.settings.getChannelLevels();
                    if (this.data[1] < channelLevels.length) {
                        channelLevels[this.data[1]] = this.data[2];
                    }
                    break;
                case MSG_SETTING_MUTE:
                    this.settings.setMuteOn(this.data[1] != 0);
                    break;
                case MSG_SETTING_COLOR_ITEM:
                    this.settings.rgbDisplay = this.data[1];
                    // Three values come from data[2..4].
                    for (temp = 0; temp < 3; temp++)
                        this.settings.displayColors[temp] = this.data[temp + 2];
                    break;
                case MSG_SETTING_LIGHT_ITEM:
                    this.settings.lightItem = this.data[1];
                    break;
                case MSG_SETTING_LIGHT_MODE:
                    this.settings.lightMode = this.data[1];
                    break;
                case MSG_SETTING_COLOR_ITEM_ZONE4:
                    this.settings.colorProfile = this.data[1];
                    break;
                case MSG_SETTING_COLOR_CUSTOM_ZONE4:
                    this.settings.profileZone = this.data[1];
                    for (temp = 0; temp < 3; temp++)
                        this.settings.customColor[temp] = this.data[temp + 2];
                    break;
                case MSG_APP_VER:
                    String hardWareVer = "DataDecoder->decodeSystemInfo->line242 data[2]:" + String.valueOf(this.data[1]);
                    // decodeEqUser40 reads this code later to choose its band mapping.
                    this.settings.setHwCode(this.data[1]);
                    break;
                case MSG_APP_ACC:
                    boolean status = (this.data[1] == 1);
                    this.settings.setAccOn(status);
                    break;
                case MSG_SYS_RGB:
                    this.settings.rgbColor = this.data[1];
                    break;
                case MSG_APP_BT_PIN_CODE:
                    // Four PIN bytes are taken from data[1..4].
                    for(int i = 0; i < 4; i++){
                        this.settings.btPinCode[i] = (byte) (this.data[i + 1] & 0xFF);
                    }
                    break;
                case MSG_RCSP_BT_CONNECT:
                    // The store is followed by a fall-through into default, which only breaks.
                    this.settings.btAudioStatus = this.data[1];
                    String connect = "MSG_RCSP_BT_CONNECT: " + this.settings.btAudioStatus;
                default:
                    break;
            }
        } else if (keyword == MsgType.STATUS.getCode()) {
            // A STATUS frame only builds log text and changes no state.
            String msg = "DataDecoder->decodeSystemInfo()-line228 data[0]:" + this.data[0] + "  data[1]:" + this.data[1];
        } else if (keyword == MsgType.DISPLAY.getCode()) {
            String msg = "DataDecoder->decodeSystemInfo()-line237 data[0]:" + this.data[0] + "  data[1]:" + this.data[1];

            String data_len = "data_len = " + this.dataLength;

            // Byte 0 layout: bits 0-1 are the band, bits 2-3 the input, bits 4-5 the source, plus
            // bits 6 and 7. For example, 0x2D gives band 1, input 3, source 2, and both high bits
            // clear.
            this.settings.setBandIndex(this.data[0] & 0x3);
            this.settings.setInputId((this.data[0] & 0xC) >> 2);
            this.settings.setSourceId((this.data[0] & 0x30) >> 4);

            this.settings.setStatusByte0Bit6((this.data[0] & 0x40) == 0x40);
            this.settings.setStatusByte0Bit7((this.data[0] & 0x80)  == 0x80);


            // The byte 1 flags need at least two payload bytes; when that byte is missing they are
            // all reset to false.
            if (this.dataLength >= 2) {

                this.settings.setStatusByte1Bit0((this.data[1] & 0x1) == 0x1);
                this.settings.setStatusByte1Bit1((this.data[1] & 0x2) == 0x2);
                this.settings.setStatusByte1Bit2((this.data[1] & 0x4) == 0x4);

                // Inverted: bit 6 set means the system is not initialized.
                this.settings.setSystemInitialized((this.data[1] & 0x40) != 0x40);

            } else {
                this.settings.setStatusByte1Bit0(false);
                this.settings.setStatusByte1Bit1(false);
                this.settings.setStatusByte1Bit2(false);
                this.settings.setSystemInitialized(false);
            }

            // The byte 2 and byte 3 flags are written only when those bytes are present. A short
            // frame leaves their earlier values in place, unlike bytes 1 and 4.
            if (dataLength > 2) {
                this.settings.setStatusByte2Bit1((this.data[2] & 0x02) == 0x02);
                this.settings.setStatusByte2Bit2((this.data[2] & 0x04) == 0x04);
                this.settings.setStatusByte2Bit3((this.data[2] & 0x08) == 0x08);

                this.settings.setStatusByte2Bit4((this.data[2] & 0x10) == 0x10);
                this.settings.setStatusByte2Bit5((this.data[2] & 0x20) == 0x20);
                this.settings.setStatusByte2Bit6((this.data[2] & 0x40) == 0x40);
                this.settings.setStatusByte2Bit7((this.data[2] & 0x80) == 0x80);
            }

            if (dataLength > 3) {
                this.settings.setStatusByte3Bit4((this.data[3] & 0x10) == 0x10);
                this.settings.setStatusByte3Bit2((this.data[3] & 0x04) == 0x04);
            }

            if (this.dataLength > 4) {
                String ts = "this.data[4]: " + this.data[4];
                this.settings.setSwitchOn((this.data[4] & 0x02) == 0x02);
                // Inverted: loudness counts as on when bit 2 is clear.
                this.settings.setLoudnessOn((this.data[4] & 0x04) != 0x04);
                this.settings.setStatusByte4Bit3((this.data[4] & 0x08) == 0x08);
                // MSG_SETTING_MUTE also sets mute, so whichever of these frames arrives last
                // decides the value.
                this.settings.setMuteOn((this.data[4] & 0x10) == 0x10);
                this.settings.setDemoOn((this.data[4] & 0x40) == 0x40);

                this.settings.setOutputOn((this.data[4] & 0x80) == 0x80);
            } else {
                // Without a fifth payload byte, all byte 4 flags reset to false.
                this.settings.setSwitchOn(false);
                this.settings.setLoudnessOn(false);
                this.settings.setStatusByte4Bit3(false);
                this.settings.setMuteOn(false);
                this.settings.setDemoOn(false);
                this.settings.setOutputOn(false);
            }

            //是否读取过配置过标志
            this.settings.setConfigLoaded(true);
        }
    }

    /**
     * Handles the balance, fader, bass and treble ids, plus the seven presets inside that range.
     * The preset ids are stored as efxMode 0..6 in the order sendEqualizerName expects.
     */
    private void decodeSettingInfo() {
        MsgId type = MsgId.fromCode(this.data[0]);
        int temp;
        switch (type) {
            case MSG_SETTING_BAL:
                temp = this.data[1];
                if (temp < 0) {
                    temp = 0;
                }
                this.settings.balance = temp;
                break;
            case MSG_SETTING_BASS:
                this.settings.getToneSettings().setEq1(this.data[1]);
                break;
            case MSG_SETTING_FAD:
                temp = this.data[1];
                if (temp < 0) {
                    temp = 0;
                }
                this.settings.setFade(temp);
                break;
            case MSG_SETTING_TRE:
                this.settings.getToneSettings().setEq3(this.data[1]);
                break;
            case MSG_SETTING_EQ_CLASSIC:
                this.settings.efxMode = 3;
                break;
            case MSG_SETTING_EQ_FLAT:
                this.settings.efxMode = 6;
                break;
            case MSG_SETTING_EQ_JAZZ:
                this.settings.efxMode = 5;
                break;
            case MSG_SETTING_EQ_OFF:
                this.settings.efxMode = 1;
                break;
            case MSG_SETTING_EQ_POP:
                this.settings.efxMode = 2;
                break;
            case MSG_SETTING_EQ_ROCK:
                this.settings.efxMode = 4;
                break;
            case MSG_SETTING_EQ_USER:
                this.settings.efxMode = 0;
                break;
            default:
                break;
        }
    }


    /**
     * Splits the input at every backslash-u marker and turns each following hex group into one
     * char; any text before the first marker is dropped. For example, a marker with 0041 followed
     * by a marker with 0042 gives "AB". A group holding non-hex characters makes parseInt throw
     * NumberFormatException.
     */
    public static String unescapeUnicode(String sourceStr) {
        StringBuffer sbu = new StringBuffer();
        String[] hexStrs = sourceStr.split("\\\\u");
        for (int i = 1; i < hexStrs.length; i++) {
            sbu.append((char) Integer.parseInt(hexStrs[i], 16));
        }
        return sbu.toString();
    }

    /**
     * Decodes payload bytes data[1..] as UTF-8 and removes control characters. If the result
     * contains a known media extension, everything after that extension is cut off. A payload
     * holding only the id gives "<unknown>".
     */
    @SuppressLint({"NewApi"})
    private String getChineseString() {
        String str = null;
        if (this.dataLength == 1) {
            return "<unknown>";
        }
        int[] subData = new int[(this.dataLength - 1)];

        System.arraycopy(this.data, 1, subData, 0, this.dataLength - 1);
        byte[] uftArray = toByteArray(subData);
        // ----------- unicode
        StringBuffer unicode = new StringBuffer();
        // Swaps each byte pair into a hex escape. For example, bytes 0x60 0x4F become 4F60. An odd
        // trailing byte is skipped.
        for (int i = 0; i < uftArray.length - 1; i += 2) {
            unicode.append("\\u" + String.format("%02X", new Object[]{Byte.valueOf(uftArray[i + 1])}) + String.format("%02X", new Object[]{Byte.valueOf(uftArray[i])}));

        }
        // The UTF-8 decode below overwrites this value; it is returned only if the try block
        // throws.
        str = unescapeUnicode(unicode.toString());
        String log = "DataDecoder->getChineseString->line334 filename unicode: " + str;

        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        try {
            // utf-8
            bout.write(toByteArray(subData));
            str = new String(bout.toByteArray(), "utf-8");
            //过滤特殊字符
            String regEx = "[\b\r\n\t]*";
            Pattern p = Pattern.compile(regEx);
            str = p.matcher(str).replaceAll("");
            String log2 = "DataDecoder->getChineseString->line309 filename utf-8  :" + str;
            bout.flush();
            bout.reset();
            bout.close();
            //检查歌曲名
            for (String mediaExtension : mediaExtensions) {
                int index = str.indexOf("." + mediaExtension);
                if (index == -1) {
                    index = str.indexOf("." + mediaExtension.toUpperCase());
                }
                if (index != -1) {
                    str = str.substring(0, index + 1 + mediaExtension.length()).trim();
                    break;
                }
            }

        } catch (Exception e) {
            try {
                String str2 = "DataDecoder.class->getChineseString() e: " + e.getMessage();
                e.printStackTrace();
            } catch (Exception e2) {
                String str3 = "DataDecoder.class->getChineseString() e: " + e2.getMessage();
                e2.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Decodes data[2..dataLength-1] as UTF-8, skipping the id and the encoding selector. A payload
     * holding only the id gives "<unknown>".
     */
    @SuppressLint({"NewApi"})
    private String getUtf8String() {
        if (this.dataLength == 1) {
            return "<unknown>";
        }
        byte[] result = new byte[(this.dataLength - 2)];
        for (int i = 0; i < this.dataLength - 2; i++) {
            result[i] = (byte) this.data[i + 2];
        }
        try {
            return new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "<unknown>";
        }
    }

    /**
     * Reads byte pairs starting at data[2 + offset] and swaps each pair, so a low-byte-first
     * character comes out high byte first. Java's "Unicode" charset decodes as UTF-16, using a
     * byte order mark when there is one and big-endian when there is not.
     */
    @SuppressLint({"NewApi"})
    private String getUnicodeString(int offset) {
        if (this.dataLength == 1) {
            return "<unknown>";
        }
        // The max(0, ...) keeps a short payload from giving a negative array size; it yields an
        // empty string instead.
        int length = Math.max(0, this.dataLength - 2 - offset);
        byte[] result = new byte[length];
        // swap the two bytes of every character
        for (int i = 0; i < length; i += 2) {
            result[i + 1] = (byte) this.data[i + 2 + offset];
            result[i] = (byte) this.data[i + 1 + 2 + offset];
        }
        try {
            return new String(result, "Unicode");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "<unknown>";
        }
    }


    /**
     * Decodes the payload from data[1] as GB2312. If any double-byte pair is out of place for
     * GB2312, the same bytes are decoded as UTF-8 instead. A payload holding only the id gives
     * "<unknown>".
     */
    private String getGbkString() {
        int i;
        if (this.dataLength == 1) {
            return "<unknown>";
        }
        boolean charset = false;
        int count = 0;
        int index = 0;
        // count the text bytes and check double-byte pairs against the GB2312 range
        for (i = 1; i < this.dataLength; i++) {
            if (this.data[i] < 128) {
                count++;
            } else if (i == this.dataLength - 1) {
                break;
            } else {
                count += 2;
                int chrCword = (this.data[i] & 0xFF) << 8 | (this.data[i + 1] & 0xFF);
                // This flags a pair in 0xA1A1..0xFEFE whose lead byte lies outside 176..247 or
                // whose trail byte lies outside 161..254. For example, 0xE6 0x88 flags UTF-8
                // because 0x88 is below 161.
                if (41377 <= chrCword && chrCword <= 65278 && (176 > (this.data[i] & 0xFF) || (this.data[i] & 0xFF) > 247 || 161 > (this.data[i + 1] & 0xFF) || (this.data[i + 1] & 0xFF) > 254)) {
                    charset = true;
                }
                // Skips the trail byte that has just been checked.
                i++;
            }
        }
        // count is the number of bytes scanned, so the result is a prefix starting at data[1].
        byte[] result = new byte[count];
        for (i = 0; i < count; i++) {
            result[i] = (byte) this.data[i + 1];
        }
        try {
            if (charset) {
                return new String(result, "UTF-8");
            }
            return new String(result, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "<unknown>";
        }
    }

    /**
     * Double-checked locking. The volatile field lets the first unlocked check see a fully built
     * instance, and the locked second check stops two threads from both creating one.
     */
    public static DataDecoder getInstance() {
        if (instance == null) {
            synchronized (DataDecoder.class) {
                if (instance == null) {
                    instance = new DataDecoder();
                }
            }
        }
        return instance;
    }

    /**
     * Narrows each int to its low byte. A zero entry is skipped but stays zero anyway, because the
     * new array starts zeroed.
     */
    private byte[] toByteArray(int[] data) {
        byte[] temp = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0) {
                temp[i] = (byte) data[i];
            }
        }
        return temp;
    }

    /**
     * Appends size bytes and parses as many frames as are complete. A null array is ignored.
     * bufferLength + size must fit in the 10240-byte buffer, or arraycopy throws
     * IndexOutOfBoundsException.
     */
    public synchronized void receiveData(byte[] data, int size) {
        if (data == null) {
            return;
        }
        if (size >= 20) {
            String log = "收到数据包 len>=20：" + size;
        }
        String log = "收到数据包 read：" + toHexString(data, 0, size) + "bufLen: " + this.bufferLength + " packetLen: " + this.packetLength;
        // copy to buffer
        System.arraycopy(data, 0, this.buffer, this.bufferLength, size);

        // update buffer length
        this.bufferLength += size;

        // do a extract packet after receive data;
        extractPacket();

        // buffer first check
        if (this.bufferLength > (this.packetLength + 6)) {
            // After extraction, the buffer can hold more than packetLength + 6 bytes only when a
            // zero length byte stopped parsing. Clearing here keeps such a frame from blocking
            // every later one.
            this.bufferLength = 0;
            this.packetLength = 0;
        }

    }

    /**
     * Receives every frame passed to sendPacket.
     */
    public void setCommandSender(ByteListener listener) {
        this.commandSender = listener;
    }

    /**
     * Called once per dispatched frame, after decoding.
     */
    public void setPacketListener(FrameListener listener) {
        this.packetListener = listener;
    }

    /**
     * Hands the frame to commandSender unchanged; when no sender has been set, the frame is
     * dropped without notice.
     */
    public void sendPacket(byte[] data) {
        String log = "发送数据包：" + toHexString(data, 0, data.length);
        if (this.commandSender != null) {
            this.commandSender.onData(data);
        }
    }

}
