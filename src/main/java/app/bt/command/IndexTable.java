/*
 * Holds fixed lookup data for the command layer: an ascending table of 28 values with a search
 * that maps a value to a position in it, and four enums whose constants each carry an integer
 * code. MsgId and MsgType turn a received integer back into a constant through fromCode, which
 * falls back to MSG_DEFAULT or ERROR when no constant matches. SystemMsg and SettingMsg offer only
 * getCode, so they convert in one direction only. Each enum keeps its code in a private field that
 * is set once by its constructor and has no setter.
 */
package app.bt.command;

public class IndexTable {

    /**
     * Must stay in ascending order, because indexOf returns the first entry not below its
     * argument, and that is the closest such entry only when later entries are larger. The 28
     * entries give positions 0 to 27. The values skip 3, 9, 10, 17, 19, 21, 23, 25, 27, 28 and 34.
     */
    public static final int[] indexValues = {0, 1, 2, 4, 5, 6, 7, 8, 11, 12,
                                              13, 14, 15, 16, 18, 20, 22, 24, 26, 29,
                                              30, 31, 32, 33, 35, 36, 37, 38};

    // Returns the position of the first table entry not below the value, or 0 when none is.
    public static int indexOf(int channel) {
        // Stays 0 when the loop finds no match, so an argument above 38 returns the same 0 as an
        // argument of 0 or any negative value, both of which match the first entry.
        int index = 0;
        // A linear scan from the front, at most 28 comparisons. For 3 it passes 0, 1 and 2 and
        // stops at 4, returning position 3. For 9 it stops at 11, position 8. For 38 it reaches
        // the last entry, position 27.
        for (int i = 0; i < indexValues.length; i++) {
            if (channel <= indexValues[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Codes are not ordinals: they have gaps such as 20 to 23 and 27 to 31, and MSG_RADIO_LIST
     * (52) is declared before MSG_RADIO_FREQ (51). Convert with getCode and fromCode, never with
     * ordinal().
     */
    public enum MsgId {
        MSG_DEFAULT(-1),
        MSG_SYS_IDLE(0),
        MSG_SYS_POWER(1),
        MSG_SYS_RADIO(2),
        MSG_SYS_DISC(3),
        MSG_SYS_USB(4),
        MSG_SYS_SD(5),
        MSG_SYS_BT(6),
        MSG_SYS_AUX_IN(7),
        MSG_SYS_AUX_IN2(8),
        MSG_SYS_RGB(9),
        MSG_SYS_DAB(10),
        /* UI */
        MSG_SYS_UI_RGB(11),
        MSG_SYS_UI_SETTING(12),
        MSG_SYS_UI_SWC(13),
        MSG_SYS_UI_EQ(14),
        MSG_SYS_UI_PRESET(15),
        MSG_SYS_UI_POSITION(16),
        MSG_SYS_UI_XOVER(17),
        MSG_SYS_UI_AUDIO(18),
        MSG_SYS_UI_MAIN(19),
        MSG_SYS_ANDROID_HIGH(24),
        MSG_SYS_COX(25),
        MSG_SYS_OPT(26),

        /* Radio */
        MSG_RADIO_M1(32),
        MSG_RADIO_M2(33),
        MSG_RADIO_M3(34),
        MSG_RADIO_M4(35),
        MSG_RADIO_M5(36),
        MSG_RADIO_M6(37),
        MSG_RADIO_S1(38),
        MSG_RADIO_S2(39),
        MSG_RADIO_S3(40),
        MSG_RADIO_S4(41),
        MSG_RADIO_S5(42),
        MSG_RADIO_S6(43),
        MSG_RADIO_NEXT(44),
        MSG_RADIO_BACK(45),
        MSG_RADIO_NEXT_DELAY(46),
        MSG_RADIO_BACK_DELAY(47),
        MSG_RADIO_BAND(48),
        MSG_RADIO_ST(49),
        MSG_RADIO_LOC(50),
        MSG_RADIO_LIST(52),
        MSG_RADIO_FREQ(51),
        MSG_RADIO_AM_EN(53),

        MSG_RADIO_AS(54),
        MSG_RADIO_PS(55),
        MSG_RCSP_RADIO_STO(56),
        MSG_RCSP_RADIO_AF(57),
        MSG_RCSP_RADIO_TA(58),
        MSG_RCSP_RADIO_TP(59),

        /* Music */
        MSG_MUSIC_0(64),
        MSG_MUSIC_1(65),
        MSG_MUSIC_2(66),
        MSG_MUSIC_3(67),
        MSG_MUSIC_4(68),
        MSG_MUSIC_5(69),
        MSG_MUSIC_6(70),
        MSG_MUSIC_7(71),
        MSG_MUSIC_8(72),
        MSG_MUSIC_9(73),
        MSG_MUSIC_ADD_10(74),
        MSG_MUSIC_SUB_10(75),
        MSG_MUSIC_ADD_DIR(76),
        MSG_MUSIC_SUB_DIR(77),
        MSG_MUSIC_PP(78),
        MSG_MUSIC_PLAY(79),
        MSG_MUSIC_PAUSE(80),
        MSG_MUSIC_STOP(81),
        MSG_MUSIC_INT(82),
        MSG_MUSIC_RDM(83),
        MSG_MUSIC_RPT(84),
        MSG_MUSIC_NEXT_FILE(85),
        MSG_MUSIC_PREV_FILE(86),
        MSG_MUSIC_FF(87),
        MSG_MUSIC_FR(88),
        MSG_MUSIC_CURR_TIME(89),
        MSG_MUSIC_TOTAL_TIME(90),
        MSG_MUSIC_ID3_FILE_NAME(91),
        MSG_MUSIC_ID3_TITLE(92),
        MSG_MUSIC_ID3_ARTIST(93),
        MSG_MUSIC_ID3_ALBUM(94),

        MSG_SETTING_MUTE(96),
        MSG_SETTING_VOL(97),
        MSG_SETTING_VOL_MAX(98),
        MSG_SETTING_BASS(99),
        MSG_SETTING_TRE(100),
        MSG_SETTING_BAL(101),
        MSG_SETTING_FAD(102),
        MSG_SETTING_LOUD(103),
        /* EQ */
        MSG_SETTING_EQ_OFF(104),
        MSG_SETTING_EQ_CLASSIC(105),
        MSG_SETTING_EQ_POP(106),
        MSG_SETTING_EQ_ROCK(107),
        MSG_SETTING_EQ_FLAT(108),
        MSG_SETTING_EQ_JAZZ(109),
        MSG_SETTING_EQ_USER(110),

        MSG_SETTING_EQ_BASS(113),
        MSG_SETTING_ONE_LED(114),
        MSG_SETTING_MID(115),

        MSG_SETTING_EQ_COUNTRY(116),

        /* COLOR */
        MSG_SETTING_COLOR_ITEM(117),
        MSG_SETTING_EQ_CONCERT(118),
        MSG_SETTING_EQ_STADIUM(119),
        MSG_SETTING_LIGHT_ITEM(120),
        MSG_SETTING_LIGHT_MODE(121),
        MSG_SETTING_COLOR_CUSTOM(122),
        MSG_SETTING_COLOR_ITEM_ZONE4(123),
        MSG_SETTING_COLOR_CUSTOM_ZONE4(124),

        /* BT */
        MSG_BT_NEXT_FILE(128),
        MSG_BT_PREV_FILE(129),
        MSG_BT_PLAY_PAUSE(130),

        MSG_RCSP_BT_CONNECT(131),

        MSG_MUSIC_ID3_FILE_NAME_JL(144),
        MSG_MUSIC_ID3_TITLE_JL(145),
        MSG_MUSIC_ID3_ARTIST_JL(146),
        MSG_MUSIC_ID3_ALBUM_JL(147),

        /* DAB */
        MSG_DAB_BAND(160),
        MSG_DAB_NEXT(161),
        MSG_DAB_BACK(162),
        MSG_DAB_SCAN(163),
        MSG_DAB_SEL_ID(164),

        MSG_DAB_TOTAL_CH(176),
        MSG_DAB_CURR_CH(177),
        MSG_DAB_CURR_FREQ(178),
        MSG_DAB_NAME(179),
        MSG_DAB_ENS_NAME(180),
        MSG_DAB_PTY(181),
        MSG_DAB_DLS(182),
        MSG_DAB_CONNECT(183),
        MSG_DAB_SIGNAL_SNR(184),
        MSG_DAB_CURR_ID(185),

        /**
         * Codes 224 to 227 are hexadecimal E0 to E3, the group numbers that SystemState's field
         * comments use for DSP sub-ids, settings items and crossover and tablet items.
         */
        MSG_APP_DSP(224),
        MSG_APP_SETTING(225),
        MSG_APP_XOVER(226),
        MSG_APP_TABLET(227),
        MSG_APP_XOVER_DB(228),
        MSG_SYS_INIT(240),
        MSG_APP_VER(241),
        MSG_APP_ENABLE_EQ_JAZZ(242),
        MSG_APP_VOL_INIT(243),
        MSG_APP_ACC(244),
        MSG_APP_EQ_USER(245),

        MSG_APP_AREA(250),
        MSG_APP_12_24(251),
        MSG_APP_EQ_USER_40(252),

        MSG_APP_BT_PIN_CODE(253),

        MSG_APP_ACC_1(255);
        private int code;

        MsgId(int code) {
            this.code = code;
        }

        /**
         * Returns the first constant, in declaration order, whose code matches. No two MsgId
         * constants share a code, so the order does not change the result. An unknown code yields
         * MSG_DEFAULT, never null, and so does -1. values() builds a new array on every call.
         */
        public static MsgId fromCode(int code) {
            for (MsgId task : values()) {
                if (task.getCode() == code) {
                    return task;
                }
            }

            return MSG_DEFAULT;
        }

        public int getCode() {
            return this.code;
        }
    }

    public enum MsgType {
        ERROR(-1),
        ORDER(0),
        STATUS(1),
        TIME(2),
        DISPLAY(3),
        DSP_DATA(4),
        SWC(5);

        private int code;

        MsgType(int code) {
            this.code = code;
        }

        /**
         * Same lookup as MsgId.fromCode. For example, 3 gives DISPLAY, while 6 or any other code
         * outside -1 to 5 gives ERROR.
         */
        public static MsgType fromCode(int code) {
            for (MsgType task : values()) {
                if (task.getCode() == code) {
                    return task;
                }
            }

            return ERROR;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Has no fromCode. Its MSG_LANGUAGE carries 2, while SettingMsg.MSG_LANGUAGE carries 7, so
     * constants with the same name have different codes in the two enums.
     */
    public enum SystemMsg
    {
        MSG_OUTPUT(0),
        MSG_PARKING(1),
        MSG_LANGUAGE(2),
        MSG_FACTORY_RESET(3);

        private int code;
        SystemMsg(int code) {
            this.code = code;
        }
        public int getCode() {
            return this.code;
        }
    }

    /**
     * MSG_ERROR and MSG_RDS_ON_OFF both return 1 from getCode, so the code alone cannot separate
     * them. Every other code from 0 to 21 belongs to exactly one constant.
     */
    public enum SettingMsg
    {
        MSG_ERROR(1),

        MSG_REGIONAL(0),

        MSG_RDS_ON_OFF(1),

        MSG_TA_ON_OFF(2),

        MSG_AF_ON_OFF(3),

        MSG_EON_ON_OFF(4),

        MSG_PI_REGIOAL_ON_OFF(5),

        MSG_PTY_ITEM(6),
        MSG_LANGUAGE(7),
        MSG_CLOCK_FORMAT(8),
        MSG_DATE_FORMAT(9),
        MSG_DATE_SETTINGS(10),
        MSG_BEEP_ON_OFF(11),
        MSG_ANIMATION_TIME(12),
        MSG_DEMO_ON_OFF(13),
        MSG_LOUDNESS_ON_OFF(14),
        MSG_BASS_BOOSTER_ON_OFF(15),
        MSG_SW_SWITCH(16),

        MSG_VOL_STEP(17),
        MSG_VOL_MAX(18),
        MSG_VOL_DEFAULT(19),

        MSG_DISPLAY_VERSION(20),

        MSG_SYSTEM_RESET(21);

        private int code;
        SettingMsg(int code) {
            this.code = code;
        }
        public int getCode() {
            return this.code;
        }
    }
}
