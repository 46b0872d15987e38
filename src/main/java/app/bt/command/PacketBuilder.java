/*
 * Assembles command packets as standalone byte arrays, using static methods that share no state
 * and can be called in any order. A packet starts with 0xFA 0xF5 (written as -6, -11). Next come a
 * byte that is 0, 2 or 5 here, then a count of the payload bytes that follow, then the command
 * byte, its data and a checksum. In most builders the checksum is the payload bytes added up plus
 * 2, sent as a high byte and then a low byte. Command bytes come from the constants below or from
 * IndexTable.MsgId codes; the 0xE0 (-32) family adds a subcommand byte after the command byte.
 */
package app.bt.command;

import java.util.Calendar;

/**
 * Builds command packets as byte arrays.
 * <p>
 * Every packet starts with the header 0xFA 0xF5 and ends with a checksum
 * computed from the command and data bytes plus 2.
 */
public class PacketBuilder {

    // Single-byte command codes
    private static final int COMMAND_48 = 48;
    /**
     * These codes go straight into the command byte at index 4, and each is counted once in that
     * packet's checksum.
     */
    private static final int COMMAND_114 = 114;
    private static final int COMMAND_115 = 115;
    private static final int COMMAND_99 = 99;
    private static final int COMMAND_100 = 100;
    private static final int COMMAND_101 = 101;
    private static final int COMMAND_102 = 102;

    // Subcommand codes (0xE0 prefix)
    private static final int SUB_CMD_0 = 0;

    /**
     * In the 0xE0 packets a SUB_CMD value sits at index 5, and the builders add it together with
     * 224 (0xE0) to the checksum, because both bytes are part of the counted payload;
     * buildCommand0 and buildQuerySubcommand4 instead send SUB_CMD_0 and SUB_CMD_4 as the command
     * byte itself, with no 0xE0.
     */
    private static final int SUB_CMD_4 = 4;
    private static final int SUB_CMD_5 = 5;
    private static final int SUB_CMD_6 = 6;
    private static final int SUB_CMD_7 = 7;
    private static final int SUB_CMD_8 = 8;
    private static final int SUB_CMD_9 = 9;
    private static final int SUB_CMD_10 = 10;
    private static final int SUB_CMD_11 = 11;
    private static final int SUB_CMD_12 = 12;
    private static final int SUB_CMD_14 = 14;
    private static final int SUB_CMD_15 = 15;
    private static final int SUB_CMD_16 = 16;
    private static final int SUB_CMD_18 = 18;
    private static final int SUB_CMD_19 = 19;
    private static final int SUB_CMD_20 = 20;
    private static final int SUB_CMD_25 = 25;
    private static final int SUB_CMD_26 = 26;
    private static final int SUB_CMD_28 = 28;
    private static final int SUB_CMD_29 = 29;
    private static final int SUB_CMD_30 = 30;

    // Other command codes
    private static final int CMD_0xFC = 252;

    /**
     * Payload is 0xE0, 7 and value, so the count byte is 3; for value 50 the sum is 7 + 50 + 224 +
     * 2 = 283, sent as 1 and 27.
     */
    public static byte[] buildSubcommand7(int value) {
        long sum = (SUB_CMD_7 + value + 224) + 2;
        // Casting the sum to byte already keeps only its low 8 bits and leaves a value in
        // -128..127, so the following % 256 leaves it unchanged and the last byte is the low byte
        // of the sum.
        return new byte[]{-6, -11, 0, 3, -32, 7, (byte) value, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand4(int value) {
        long sum = (SUB_CMD_4 + value + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 4, (byte) value, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand5(int value) {
        long sum = (SUB_CMD_5 + value + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 5, (byte) value, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    /**
     * The payload is the 0xFC (-4) command plus two data bytes, so 252 is added to the checksum
     * along with both values.
     */
    public static byte[] buildPairCommandFC(int value, int value2) {
        long sum = (CMD_0xFC + value + value2) + 2;
        return new byte[]{-6, -11, 0, 3, -4, (byte) value, (byte) value2, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    /**
     * The 245 in the sum is 224 (0xE0) + 21, the two header bytes of this payload; value2 is
     * written before value, and the order does not affect the sum.
     */
    public static byte[] buildPairCommandF5(int value2, int value) {
        long sum = (245 + value + value2) + 2;
        return new byte[]{-6, -11, 0, 4, -32, 21, (byte) value2, (byte) value, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildFirmwareQuery() {
        // No data: the checksum is 0xFC + 0xFF + 2 = 252 + 255 + 2 = 509, sent as 1 and 253.
        return new byte[]{-6, -11, 0, 2, -4, -1, (byte) (509 / 256), (byte) ((byte) 509 % 256)};
    }

    public static byte[] buildCommand102(int value) {
        int sum = (COMMAND_102 + value) + 2;
        // Shift-and-mask form of the same high/low split: for value 200 the sum is 102 + 200 + 2 =
        // 304, sent as 1 and 48.
        return new byte[]{-6, -11, 0, 2, (byte) 102, (byte) value, (byte) ((byte) (sum >> 8) & 255), (byte) ((byte) (sum & 255))};
    }

    // ===== 设置灯光项值 =====
    public static byte[] buildLightItemCommand(int value) {
        // The command byte and its checksum term both come from the MsgId code, so both follow
        // that enum.
        IndexTable.MsgId lightItemMsgId = IndexTable.MsgId.MSG_SETTING_LIGHT_ITEM;
        long sum = (lightItemMsgId.getCode() + value) + 2;
        return new byte[]{-6, -11, 0, 2, (byte) lightItemMsgId.getCode(), (byte) value, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildLightModeCommand(int value) {
        IndexTable.MsgId lightModeMsgId = IndexTable.MsgId.MSG_SETTING_LIGHT_MODE;
        long sum = (lightModeMsgId.getCode() + value) + 2;
        return new byte[]{-6, -11, 0, 2, (byte) lightModeMsgId.getCode(), (byte) value, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildCommand115(int i) {
        int sum = (COMMAND_115 + i) + 2;
        return new byte[]{-6, -11, 0, 2, (byte) 115, (byte) i, (byte) ((byte) (sum >> 8) & 255), (byte) ((byte) (sum & 255))};
    }

    // ===== 设置区域4颜色 =====
    public static byte[] buildColorItemZone4Command(int itemType, int color) {
        IndexTable.MsgId colorItemMsgId = IndexTable.MsgId.MSG_SETTING_COLOR_ITEM_ZONE4;
        // Two data bytes (itemType, color) after the command make the count byte 3.
        long sum = (colorItemMsgId.getCode() + itemType + color) + 2;
        return new byte[]{-6, -11, 0, 3, (byte) colorItemMsgId.getCode(), (byte) itemType, (byte) color, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    // ===== 设置各个区域颜色 =====
    public static byte[] buildColorItemCommand(int colorVal, int r, int g, int b) {
        IndexTable.MsgId colorItemMsgId = IndexTable.MsgId.MSG_SETTING_COLOR_ITEM;
        // Four data bytes plus the command give a count of 5; with r, g and b all 255 the sum
        // passes 255, so the high checksum byte becomes non-zero.
        long sum = (colorItemMsgId.getCode() + colorVal + r + g + b) + 2;
        return new byte[]{-6, -11, 0, 5, (byte) colorItemMsgId.getCode(), (byte) colorVal, (byte) r, (byte) g, (byte) b, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildCommand114(int i) {
        int sum = (COMMAND_114 + i) + 2;
        return new byte[]{-6, -11, 0, 2, (byte) 114, (byte) i, (byte) ((byte) (sum >> 8) & 255), (byte) ((byte) (sum & 255))};
    }

    // ===== RGB数据 =====
    public static byte[] buildRgbCommand(int i) {
        byte b = (byte) i;
        // The high checksum byte is fixed at 0 and the low byte is code + value + 2 cut to 8 bits,
        // so a carry past 255 is dropped rather than sent in the high byte.
        return new byte[]{-6, -11, 0, 2, (byte) IndexTable.MsgId.MSG_SYS_RGB.getCode(), b, 0, (byte) (IndexTable.MsgId.MSG_SYS_RGB.getCode() + b + 2)};
    }

    // ===== 同步时间 =====
    public static byte[] buildTimeSyncCommand() {
        // Takes the current time from Calendar's default time zone and locale at the moment of the
        // call.
        Calendar calendar = Calendar.getInstance();
        // Only the last three digits are kept, for example 2024 becomes 24.
        int year = calendar.get(Calendar.YEAR) % 1000;
        // Calendar.MONTH counts from 0, so 1 is added to send January as 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        String message = "DataFactory->OrderSystemTimeProduce->line74 year:" + year + " month:" + month +
                " day:" + day + " hour:" + hour + " minute:" + minute + " second:" + second;


        // Twelve bytes: header, 2, a count of 6 for the six time fields, the fields at indexes 4
        // to 9, and the checksum at 10 and 11.
        byte[] packet = new byte[12];
        packet[0] = -6;
        packet[1] = -11;
        packet[2] = 2;
        packet[3] = 6;
        packet[4] = (byte) year;
        packet[5] = (byte) month;
        packet[6] = (byte) day;
        packet[7] = (byte) hour;
        packet[8] = (byte) minute;
        packet[9] = (byte) second;

        long sum = 0;
        // Only the six time bytes are summed, and they are read back from the array, so each field
        // counts as its (byte) cast value.
        for (int i = 4; i < 10; i++) {
            sum += packet[i];
        }
        sum += 2;

        // High byte of the sum, then the low byte at index 11.
        packet[10] = (byte) ((byte) ((int) (sum >> 8)) & 255);
        packet[11] = (byte) ((byte) ((int) sum) & 255);
        return packet;
    }

    public static byte[] buildCommand100(int i) {
        int sum = (COMMAND_100 + i) + 2;
        return new byte[]{-6, -11, 0, 2, (byte) 100, (byte) i, (byte) ((byte) (sum >> 8) & 255), (byte) ((byte) (sum & 255))};
    }

    // ===== 具有相应命令值的蓝牙命令 =====
    public static byte[] buildCommandWithCode(IndexTable.MsgId msgId, int value) {
        // Same shape as buildRgbCommand, but for any MsgId: the high checksum byte is always 0 and
        // the low byte keeps only 8 bits of code + value + 2.
        byte b = (byte) value;
        return new byte[]{-6, -11, 0, 2, (byte) msgId.getCode(), b, 0, (byte) (b + msgId.getCode() + 2)};
    }

    public static byte[] buildXoverCommand(int value, int value2) {
        // The checksum counts the MSG_APP_XOVER_DB code while the command byte is the literal 228
        // (0xE4), so the two have to stay equal for the checksum to match the bytes sent.
        long sum = (IndexTable.MsgId.MSG_APP_XOVER_DB.getCode() + value + value2) + 2;
        return new byte[]{-6, -11, 0, 3, (byte) 228, (byte) value, (byte) value2, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildXoverCommandAlt(int value, int value2) {
        // Same pairing as buildXoverCommand with MSG_APP_XOVER and the literal 226 (0xE2).
        long sum = (IndexTable.MsgId.MSG_APP_XOVER.getCode() + value + value2) + 2;
        return new byte[]{-6, -11, 0, 3, (byte) 226, (byte) value, (byte) value2, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildStatusQuery() {
        // A query with byte 2 set to 5 and only a command byte 2, so the checksum is 2 + 2 = 4,
        // sent as 0 and 4.
        return new byte[]{-6, -11, 5, 1, 2, (byte) (4 / 256), (byte) ((byte) (4 % 256))};
    }

    public static byte[] buildCommand0(int value) {
        // Under the 5 variant there is no 0xE0 prefix, so the added 0 stands in its place and the
        // sum is just value + 2.
        long sum = (SUB_CMD_0 + value + 0) + 2;
        return new byte[]{-6, -11, 5, 2, (byte) SUB_CMD_0, (byte) value, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildQuerySubcommand4(int value) {
        long sum = (SUB_CMD_4 + value + 0) + 2;
        return new byte[]{-6, -11, 5, 2, (byte) SUB_CMD_4, (byte) value, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildVersionQuery() {
        // Command byte 1 alone gives the checksum 1 + 2 = 3.
        return new byte[]{-6, -11, 5, 1, 1, (byte) (3 / 256), (byte) ((byte) (3 % 256))};
    }

    // ===== 设置蓝牙码 =====
    public static byte[] buildBtPinCodeCommand(byte[] bArr) {
        IndexTable.MsgId msgId = IndexTable.MsgId.MSG_APP_BT_PIN_CODE;
        // Needs at least four bytes in bArr, or an ArrayIndexOutOfBoundsException is thrown. The
        // bytes are added as signed values, so a byte above 0x7F lowers the sum.
        long sum = (msgId.getCode() + bArr[0] + bArr[1] + bArr[2] + bArr[3]) + 2;
        return new byte[]{-6, -11, 0, 5, (byte) msgId.getCode(), bArr[0], bArr[1], bArr[2], bArr[3], (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildAppSettingCommand(int item, int status) {
        IndexTable.MsgId appSettingMsgId = IndexTable.MsgId.MSG_APP_SETTING;
        // The item is sent before the status, but addition order does not change the checksum.
        long sum = (appSettingMsgId.getCode() + status + item) + 2;
        return new byte[]{-6, -11, 0, 3, (byte) appSettingMsgId.getCode(), (byte) item, (byte) status, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildTabletCommand(int value, int mode) {
        IndexTable.MsgId tabletMsgId = IndexTable.MsgId.MSG_APP_TABLET;
        long sum = (tabletMsgId.getCode() + mode + value) + 2;
        // value is written at index 5 and mode at index 6.
        return new byte[]{-6, -11, 0, 3, (byte) tabletMsgId.getCode(), (byte) value, (byte) mode, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildCommand101(int i) {
        int sum = (COMMAND_101 + i) + 2;
        return new byte[]{-6, -11, 0, 2, (byte) 101, (byte) i, (byte) ((byte) (sum >> 8) & 255), (byte) ((byte) (sum & 255))};
    }

    public static byte[] buildCommand48(int i, int i2) {
        int sum = (COMMAND_48 + i + i2) + 2;
        // Two data bytes give a count of 3; for i = 1 and i2 = 2 the sum is 48 + 1 + 2 + 2 = 53,
        // sent as 0 and 53.
        return new byte[]{-6, -11, 0, 3, (byte) COMMAND_48, (byte) i, (byte) i2, (byte) ((byte) (sum >> 8) & 255), (byte) ((byte) (sum & 255))};
    }

    public static byte[] buildCommand99(int i) {
        int sum = (COMMAND_99 + i) + 2;
        return new byte[]{-6, -11, 0, 2, (byte) COMMAND_99, (byte) i, (byte) ((byte) (sum >> 8) & 255), (byte) ((byte) (sum & 255))};
    }

    public static byte[] buildCommandWithValue(IndexTable.MsgId msgId, Object value) {
        byte[] packet;
        // Without a value the packet has 7 bytes: count 1, a 0 at index 5 and a single checksum
        // byte of code + 2 at index 6.
        if (value == null) {
            packet = new byte[7];
            packet[3] = 1;
            packet[5] = SUB_CMD_0;
            packet[6] = (byte) (msgId.getCode() + 2);
        } else {
            // The value is parsed from its toString text, so anything that is not a decimal int
            // text throws NumberFormatException.
            int intValue = Integer.valueOf(value.toString());
            packet = new byte[8];
            packet[3] = 2;
            packet[5] = (byte) intValue;
            // With a value the packet has 8 bytes and a two-byte checksum of value + code + 2.
            packet[6] = (byte) ((byte) (((intValue + msgId.getCode()) + 2) >> 8) & 255);
            packet[7] = (byte) (((intValue + msgId.getCode()) + 2) & 255);
        }
        // The header, byte 2 and the command byte are filled in last because both branches share
        // them.
        packet[0] = -6;
        packet[1] = -11;
        packet[2] = 0;
        packet[4] = (byte) msgId.getCode();
        return packet;
    }

    public static byte[] buildCustomColorZone4Command(int v1, int v2, int v3, int v4) {
        IndexTable.MsgId msgId = IndexTable.MsgId.MSG_SETTING_COLOR_CUSTOM_ZONE4;
        long sum = (msgId.getCode() + v1 + v2 + v3 + v4) + 2;
        // Four data bytes give a count of 5, following the same layout as buildColorItemCommand.
        return new byte[]{-6, -11, 0, 5, (byte) msgId.getCode(), (byte) v1, (byte) v2, (byte) v3, (byte) v4, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand26(int v) {
        long sum = (SUB_CMD_26 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 26, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand14(int v) {
        long sum = (SUB_CMD_14 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 14, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand12Pair(int v1, int v2) {
        // v2 is split big-endian into two bytes; for v2 = 1000 that is 3 and 232, and with v1 = 1
        // the sum is 12 + 1 + 3 + 232 + 224 + 2 = 474, sent as 1 and 218.
        int high = (v2 >> 8) & 0xFF;
        int low = v2 & 0xFF;
        long sum = (SUB_CMD_12 + v1 + high + low + 224) + 2;
        return new byte[]{-6, -11, 0, 5, -32, 12, (byte) v1, (byte) high, (byte) low, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand9(int v) {
        long sum = (SUB_CMD_9 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 9, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand11(int v) {
        long sum = (SUB_CMD_11 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 11, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand25(int v) {
        long sum = (SUB_CMD_25 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 25, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand0(int v) {
        // Sends subcommand 0 inside an 0xE0 packet with byte 2 set to 0; this differs from
        // buildCommand0, which sends 0 as the command itself under byte 2 set to 5.
        long sum = (SUB_CMD_0 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 0, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand8(int v) {
        long sum = (SUB_CMD_8 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 8, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand10(int v) {
        long sum = (SUB_CMD_10 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 10, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand28(int v) {
        long sum = (SUB_CMD_28 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 28, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand29(int v) {
        long sum = (SUB_CMD_29 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 29, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand30(int v) {
        long sum = (SUB_CMD_30 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 30, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand15(int v) {
        // Like every single-value 0xE0 builder, the checksum is the subcommand + v + 224 + 2; for
        // v = 0 that is 15 + 224 + 2 = 241, sent as 0 and 241.
        long sum = (SUB_CMD_15 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 15, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand19(int v) {
        long sum = (SUB_CMD_19 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 19, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand20(int v) {
        long sum = (SUB_CMD_20 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 20, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand18(int v) {
        long sum = (SUB_CMD_18 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 18, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    public static byte[] buildSubcommand16(int v) {
        long sum = (SUB_CMD_16 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 16, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }

    /**
     * For v = 255 the sum is 6 + 255 + 224 + 2 = 487, which carries into a high byte of 1 and a
     * low byte of 231.
     */
    public static byte[] buildSubcommand6(int v) {
        long sum = (SUB_CMD_6 + v + 224) + 2;
        return new byte[]{-6, -11, 0, 3, -32, 6, (byte) v, (byte) (sum / 256), (byte) ((byte) ((int) sum) % 256)};
    }
}
