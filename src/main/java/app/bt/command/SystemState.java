/*
 * Keeps one shared, mutable record of the device's settings and status, reached through
 * getInstance, which builds it lazily once per process. Most values are public fields read and
 * written directly. The rest sit behind getters and setters, and several of those setters have
 * empty bodies and store nothing. The constructor creates every array and inner object up front,
 * sized for 8 channels and 40 EQ bands, so array fields are not null even before any setter runs.
 * Non-static inner classes group track, service, tone, zone, crossover and DRC values, and each is
 * tied to the SystemState that created it.
 */
package app.bt.command;

import app.radio.tables.SignalLevelTable;

public class SystemState {

    /**
     * Volatile because getInstance reads it outside the lock. A thread that sees a non-null value
     * through this field also sees every write the constructor made.
     */
    public static volatile SystemState instance;
    public RadioState radioState;

    public int volume;
    /**
     * Starts at 7, like fade. This bass is separate from the bass inside ToneSettings, so setBass
     * changes only this field.
     */
    public int bass;
    public int fade;
    public int balance;
    public int delayRange;
    public double delayRate;

    /**
     * Twenty-one levels, A through U, that the constructor never sets, so each starts at 0. They
     * are stored apart from the eqGains array.
     */
    public int freqLevelA;
    public int freqLevelB;
    public int freqLevelC;
    public int freqLevelD;
    public int freqLevelE;
    public int freqLevelF;
    public int freqLevelG;
    public int freqLevelH;
    public int freqLevelI;
    public int freqLevelJ;
    public int freqLevelK;
    public int freqLevelL;
    public int freqLevelM;
    public int freqLevelN;
    public int freqLevelO;
    public int freqLevelP;
    public int freqLevelQ;
    public int freqLevelR;
    public int freqLevelS;
    public int freqLevelT;
    public int freqLevelU;

    public int zoneOne;
    public int maxVolume;
    public int sourceNo;
    public int gainLevel;
    public int waveLevel;
    public int bandIndex;
    /**
     * sourceLevels and channelVolumes get 8 entries each, while eqGains, qValues and bandFreqIndex
     * get 40 each. Indexes must therefore stay within 0 to 7 and 0 to 39.
     */
    public int[] sourceLevels;
    public int[] eqGains;
    public int[] qValues;
    public int[] bandFreqIndex;
    public int[] channelVolumes;

    public int pending = 0;
    public int pendingCount = 0;
    public int channelCount;
    /**
     * Created with the object, so all nine crossover values read 0 until written.
     */
    public CrossoverParams crossover = new CrossoverParams();
    public boolean outputOn;
    public boolean muteOn;
    public boolean loudnessOn;
    public boolean demoOn;
    public boolean switchOn;
    private boolean amEnabled;
    public boolean enabled;
    public int[] zoneStates;
    public int inputId;
    public int sourceId;
    public int inputIndex;
    public int mode;
    public int hwLevel;
    public int hwLevelAlt;
    public int channelOne;
    public int channelOneAlt;
    public int channelTwo;
    public int hostLevel;
    public int zoneLevel;
    public int zoneIndex;
    private boolean systemInitialized;
    private int[] channelLevels;
    public int[] zoneCache;
    public int zoneOneId;
    public int zoneTwoId;
    public int settingIndex;
    /**
     * Starts at 178 in the constructor and changes only through setHwCode.
     */
    private int hwCode;
    private ZoneConfig zoneConfig;
    private ToneSettings toneSettings;
    private ServiceInfo serviceInfo;
    private TrackInfo trackInfo;

    /**
     * Created zero-filled in the constructor with 16, 17, 21 and 27 entries respectively.
     */
    public int[] xover41Values;
    public int[] xover2WayValues;
    public int[] xover3WayValues;
    public int[] xoverValues;
    /**
     * Four bytes, all 0 until written.
     */
    public byte[] btPinCode;
    public byte[] firmwareVersion;
    public int volumeLevel;
    public int volumeSetting;

    public boolean optionA;
    public boolean optionB;
    public boolean optionC;
    public boolean optionD;
    public boolean optionE;
    public boolean optionF;
    public boolean optionG;
    public int optionCount;

    // EQ preset 0-10 (MSG_SETTING_EQ_* reports, DataDecoder.sendEqualizerName).
    public int efxMode;
    // Set by the pages, sent and cleared by MainActivity's 200 ms tick.
    public boolean pendingVolume;
    public boolean pendingCommand99;
    public boolean pendingCommand100;
    public boolean pendingCommand101;
    public boolean pendingCommand102;
    public boolean pendingCommand115;
    public boolean pendingSubcommand16;

    // DSP values by E0 sub-id.
    public int efxDsp;              // 0
    public int xbassFreq;           // 4
    public int xbassGain;           // 5
    public int delayPosition;       // 11
    public int[] channelDelays = new int[8]; // 12
    public int delaySize;           // 14
    public int subVolume;           // 16
    public int alLevel;             // 22
    public int alGain;              // 23
    public int alDirect;            // 24
    public int delayUnit;           // 25
    public int efx3d;               // 26
    /**
     * Created with the object, so drc.slope and drc.gain read 0 at first. The drcOn flag further
     * down is a separate field.
     */
    public DrcParams drc = new DrcParams();

    // App settings by E1 item (IndexTable.SettingMsg).
    public int regionalValue;       // 0
    public int rdsValue;            // 1
    public int taValue;             // 2
    public int afValue;             // 3
    public int eonValue;            // 4
    public int piRegionalValue;     // 5
    public int ptyValue;            // 6
    public int language;            // 7
    public int clockFormat;         // 8
    public int dateFormat;          // 9
    public int analog;              // 11
    public int animationTime;       // 12
    public int demoMode;            // 13
    public int loudness;            // 14
    public int sourceSwitch;        // 16
    public int volStepValue;        // 17
    public int volMaxValue;         // 18
    public int volDefaultValue;     // 19
    public boolean firmwareVersionAvailable; // 20 arrived, text in firmwareVersion

    // Crossover network (E2 item 0) and tablet items (E3 0, 1, 2).
    public int xoverNetwork;
    public int tabletOutput;
    public int tabletParking;
    public int tabletLanguage;

    // Lighting.
    public int rgbDisplay;
    public int[] displayColors = new int[3];
    public int lightItem;
    public int lightMode;
    public int colorProfile;
    public int profileZone;
    public int[] customColor = new int[3];
    public int rgbColor;
    public int rgbMode;

    // Bluetooth, music and steering-wheel keys.
    public int btAudioStatus;
    public int repeatMode;
    public int switchMode;
    public int readKeyCode;
    public int swcKeyIndex;
    public int swcKeyValue;

    // Capabilities that no report sets yet. RGB support, dynamic lighting, the tweeter section and
    // the factory reset start enabled so that the pages' own hardware rules decide what shows.
    public int deviceCount;
    private boolean rgbSupported = true;
    public boolean rgbDynamic = true;
    public boolean drcOn;
    public boolean tweeterEnabled = true;
    public boolean lpfEnabled;
    public boolean factoryResetAvailable = true;

    public boolean accOn;
    public boolean configLoaded;
    /**
     * Forty slots cover status bytes 0 to 4 at 8 bits each. Only the positions that have a setter
     * below are ever written.
     */
    private boolean[] statusBits = new boolean[40];

    /**
     * Sets defaults in a fixed order. The bandFreqIndex loop reads the first 40 entries of
     * SignalLevelTable.levelTableA, so that table needs at least 40 entries; otherwise
     * construction throws ArrayIndexOutOfBoundsException and getInstance fails with it.
     */
    public SystemState() {
        this.bass = 7;
        this.fade = 7;
        this.balance = 0;
        this.volumeSetting = 0;
        // delayRange starts at 14, which is twice the bass and treble default of 7. delayRate
        // keeps the same value, 14.0, as a double.
        this.delayRange = 7 * 2;
        this.delayRate = (7 * 2);
        IndexTable.MsgId defaultEq = IndexTable.MsgId.MSG_SETTING_EQ_CLASSIC;
        this.maxVolume = 63;
        this.amEnabled = false;
        this.sourceLevels = new int[8];
        this.eqGains = new int[40];
        this.qValues = new int[40];
        this.bandFreqIndex = new int[40];
        this.channelVolumes = new int[8];
        this.pending = 0;
        this.pendingCount = 0;
        this.radioState = new RadioState();
        this.outputOn = false;
        this.loudnessOn = false;
        this.enabled = true;
        // Mute starts on while outputOn starts off, so state read before any update reports a
        // muted unit.
        this.muteOn = true;
        this.demoOn = false;
        this.switchOn = false;
        this.volume = 0;
        this.volumeLevel = 0;
        this.zoneStates = new int[]{0, 0, 0};
        this.zoneCache = new int[3];
        this.inputIndex = 0;
        this.sourceNo = 0;
        this.bandIndex = 0;
        this.inputId = 2;
        this.sourceId = 0;
        this.systemInitialized = false;
        // Eight levels of 12, the same start value the loop below gives each sourceLevels entry.
        this.channelLevels = new int[]{12, 12, 12, 12, 12, 12, 12, 12};
        hwCode = 178;
        zoneConfig = new ZoneConfig();
        // Bass and treble both start at 7, the same default as the outer bass and fade fields.
        toneSettings = new ToneSettings(7, 7);
        serviceInfo = new ServiceInfo();
        trackInfo = new TrackInfo();

        for (int i = 0; i < sourceLevels.length; i++) {
            sourceLevels[i] = 12;
        }

        for (int i = 0; i < eqGains.length; i++) {
            eqGains[i] = 18;
        }

        for (int i = 0; i < qValues.length; i++) {
            qValues[i] = 5;
        }

        for (int i = 0; i < bandFreqIndex.length; i++) {
            bandFreqIndex[i] = SignalLevelTable.levelTableA[i];
        }

        optionA = false;
        optionB = false;
        optionC = false;
        optionD = false;
        optionE = false;
        optionF = false;
        optionG = false;
        optionCount = 0;
        xover41Values = new int[16];
        xover2WayValues = new int[17];
        xover3WayValues = new int[21];
        xoverValues = new int[27];
        btPinCode = new byte[4];
        firmwareVersion = new byte[8];
        // Fills the 8 bytes with 49 + i, giving 49, 50 and so on up to 56, so the array already
        // holds bytes before anything writes a version into it.
        for (int i = 0; i < firmwareVersion.length; i++) {
            firmwareVersion[i] = (byte) (49 + i);
        }
    }

    /**
     * Uses double-checked locking. The first null test skips the lock once the object exists. The
     * second test, made under the lock, stops two threads that both saw null from building two
     * objects.
     */
    public static SystemState getInstance() {
        if(instance == null) {
            synchronized (SystemState.class) {
                if (instance == null)
                {
                    instance = new SystemState();
                }
            }
        }
        return instance;
    }
    public TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public int getHwCode() {
        return hwCode;
    }

    public ToneSettings getTone() {
        return toneSettings;
    }

    /**
     * Returns the stored array itself rather than a copy, so writes through the result change the
     * levels held here.
     */
    public int[] getChannelLevels() {
        return channelLevels;
    }

    public ZoneConfig getZones() {
        return zoneConfig;
    }

    /**
     * Returns the same ToneSettings object as getTone, so both names reach one instance.
     */
    public ToneSettings getToneSettings() {
        return getTone();
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setOutputOn(boolean z) {
        this.outputOn = z;
    }

    /**
     * Has an empty body, like setLedMode, setAmpOn, setCoxOn, setHwEnabled and the other setters
     * here with no statements. Each of them drops its argument, and no field reflects the call.
     */
    public void setPowerOn(boolean z) {
    }

    public void setLedMode(int i) {
    }

    public void setAmpOn(boolean z) {
    }

    public void setCoxOn(boolean z) {
    }

    public void setHwEnabled(boolean z) {
    }

    public void setLoudnessOn(boolean z) {
        this.loudnessOn = z;
    }

    public void setMuteOn(boolean z) {
        this.muteOn = z;
    }

    public void setLightOn(boolean z) {
    }

    public void setAutoScan(boolean z) {
    }

    public void setStereo(boolean z) {
    }

    public void setMonoMode(boolean z) {
    }

    public void setRdsOn(boolean z) {
    }

    public void setDemoOn(boolean z) {
        this.demoOn = z;
    }

    public void setEqOn(boolean z) {
    }

    public void setEqBand(int i) {
    }

    public void setBeepOn(boolean z) {
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public void setSourceId(int i) {
        this.sourceId = i;
    }

    public void setSoftMute(boolean z) {
    }

    public void setUiReady(boolean z) {
    }

    public void setRemoteOn(boolean z) {
    }

    /**
     * Builds a string and drops it. systemInitialized stays unchanged, because only
     * setSystemInitialized writes that flag.
     */
    public void logSystemInitialized(boolean z) {
        String str = "SystemPara->setSystemInitilized()-line42  " + z;
    }

    public void setCalibrated(boolean z) {
    }

    public void setSwitchOn(boolean z) {
        this.switchOn = z;
    }

    public void setInputId(int i) {
        this.inputId = i;
    }

    public void setZoneOne(int i) {
        this.zoneOne = i;
    }

    public void setMaxVolume(int i) {
        this.maxVolume = i;
    }

    public boolean isAmEnabled() {
        return this.amEnabled;
    }

    public boolean isSystemInitialized() {
        return this.systemInitialized;
    }

    public void setAmEnabled(boolean z) {
        this.amEnabled = z;
    }

    public void setSystemInitialized(boolean z) {
        this.systemInitialized = z;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setBandIndex(int i) {
        this.bandIndex = i;
    }

    /**
     * Stores i2 at eqGains[i]. Any i outside 0 to 39 throws ArrayIndexOutOfBoundsException, and i2
     * is stored without a range check.
     */
    public void setLevel(int i, int i2) {
        this.eqGains[i] = i2;
    }

    public void setVolume(int i) {
        this.volume = i;
    }

    public void setBass(int i) {
        this.bass = i;
    }

    public void setFade(int i) {
        this.fade = i;
    }

    public void setHwCode(int i) {
        this.hwCode = i;
    }

    /**
     * rgbSupported is private and nothing in this class writes it after its initializer, so this
     * returns true.
     */
    public boolean isRgbSupported() {
        return this.rgbSupported;
    }

    /** Stores the source code (radio, USB, BT, disc, aux, SD, DAB) of a mode report. */
    public void setSystemMode(int i) {
        this.mode = i;
    }

    public void setAccOn(boolean z) {
        this.accOn = z;
    }

    public void setConfigLoaded(boolean z) {
        this.configLoaded = z;
    }

    // DISPLAY status bits that have no named field, stored as byte * 8 + bit.
    private void setStatusBit(int index, boolean z) {
        this.statusBits[index] = z;
    }

    public void setStatusByte0Bit6(boolean z) { setStatusBit(6, z); }
    public void setStatusByte0Bit7(boolean z) { setStatusBit(7, z); }
    public void setStatusByte1Bit0(boolean z) { setStatusBit(8, z); }
    public void setStatusByte1Bit1(boolean z) { setStatusBit(9, z); }
    public void setStatusByte1Bit2(boolean z) { setStatusBit(10, z); }
    public void setStatusByte2Bit1(boolean z) { setStatusBit(17, z); }
    public void setStatusByte2Bit2(boolean z) { setStatusBit(18, z); }
    public void setStatusByte2Bit3(boolean z) { setStatusBit(19, z); }
    public void setStatusByte2Bit4(boolean z) { setStatusBit(20, z); }
    public void setStatusByte2Bit5(boolean z) { setStatusBit(21, z); }
    public void setStatusByte2Bit6(boolean z) { setStatusBit(22, z); }
    public void setStatusByte2Bit7(boolean z) { setStatusBit(23, z); }
    public void setStatusByte3Bit2(boolean z) { setStatusBit(26, z); }
    public void setStatusByte3Bit4(boolean z) { setStatusBit(28, z); }
    public void setStatusByte4Bit3(boolean z) { setStatusBit(35, z); }

    /**
     * Holds one index and six values. ZoneConfig creates five of these, each tied to the enclosing
     * SystemState.
     */
    public class ChannelData {
        private int channelIndex;
        private int[] channelValues = new int[6];

        public int getChannelIndex() {
            return this.channelIndex;
        }

        /**
         * Has no bounds check: indexes 0 to 5 work, while 6 or any negative index throws
         * ArrayIndexOutOfBoundsException.
         */
        public int getChannelValue(int index) {
            return this.channelValues[index];
        }

        public void setChannelIndex(int i) {
            this.channelIndex = i;
        }

        public void setChannelValue(int index, int i2) {
            // An index above 5 is ignored without error, but a negative index passes this test and
            // throws.
            if(index <= 5) {
                this.channelValues[index] = i2;
            }
        }
    }

    /**
     * Eq1 reads and writes bass, Eq2 reads and writes mid, and Eq3 reads and writes treble. These
     * values are kept apart from the outer SystemState.bass.
     */
    public class ToneSettings {
        private int bass;
        private int treble;
        private int mid;

        public int getEq1() {
            return this.bass;
        }

        public int getEq3() {
            return this.treble;
        }

        public int getEq2() {
            return this.mid;
        }

        public void setEq1(int bass) {
            this.bass = bass;
        }

        public void setEq3(int treble) {
            this.treble = treble;
        }

        public void setEq2(int mid) {
            this.mid = mid;
        }

        public ToneSettings(int bass, int treble) {
            this.bass = bass;
            this.treble = treble;
            // The middle band starts at the same centre as bass and treble.
            this.mid = treble;
        }
    }

    /**
     * Holds the DAB tuner's display data. Before any setter runs, the frequency is 174928, the
     * station name is "<unknown>" and the genre is "News". The String fields without initializers
     * start as null.
     */
    public class TrackInfo {
        /**
         * stationText and programName start as null. band, snr and playing start at 0 and false
         * through Java's defaults, and the other numbers start at their stated values.
         */
        private String stationText;
        private String programName;
        private boolean playing;
        private int currentChannel = 0;
        private int band;
        private int frequency = 174928;
        private int signal = 0;
        private String stationName = "<unknown>";
        private String genre = "News";
        private int trackNumber = 0;
        private int snr;
        private int channelCount = 0;

        public int getBand() {
            return this.band;
        }

        public int getCurrentChannel() {
            return this.currentChannel;
        }

        public int getFrequency() {
            return this.frequency;
        }

        public int getSignal() {
            return this.signal;
        }

        public String getStationName() {
            return this.stationName;
        }
        public String getStationText() {
            return this.stationText;
        }
        public String getProgramName() {
            return this.programName;
        }

        public String getGenre() {
            return this.genre;
        }

        public int getTrackNumber() {
            return this.trackNumber;
        }

        public int getSnr() {
            return this.snr;
        }

        public int getChannelCount() {
            return this.channelCount;
        }

        public boolean isPlaying() {
            return this.playing;
        }

        public void setBand(int band) {
            this.band = band;
        }

        public void setCurrentChannel(int currentChannel) {
            this.currentChannel = currentChannel;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public void setSignal(int i) {
            this.signal = i;
        }

        /**
         * Stores the argument as given, so passing null replaces the start value with null.
         */
        public void setStationName(String str) {
            this.stationName = str;
        }

        public void setStationText(String stationText) {
            this.stationText = stationText;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public void setProgramName(String programName) {
            this.programName = programName;
        }

        public void setGenre(String str) {
            this.genre = str;
        }

        public void setTrackNumber(int trackNumber) {
            this.trackNumber = trackNumber;
        }

        public void setSnr(int snr) {
            this.snr = snr;
        }

        public void setChannelCount(int channelCount) {
            this.channelCount = channelCount;
        }
    }

    /**
     * Holds the playing track's details. All String fields start as null, so readers must handle that
     * before a value arrives.
     */
    public class ServiceInfo {
        private String album;
        private String artist;
        private String fileName;
        /**
         * totalTime and currentTime start at 0 and are stored without checks, so nothing keeps
         * currentTime at or below totalTime.
         */
        private int totalTime;
        private int currentTime;
        private String title;
        private boolean playing;

        public String getAlbum() {
            return this.album;
        }

        public String getArtist() {
            return this.artist;
        }

        public String getFileName() {
            return this.fileName;
        }

        public int getTotalTime() {
            return this.totalTime;
        }

        public int getCurrentTime() {
            return this.currentTime;
        }

        public String getTitle() {
            return this.title;
        }

        public boolean isPlaying() {
            return this.playing;
        }

        public void setAlbum(String str) {
            this.album = str;
        }

        public void setArtist(String str) {
            this.artist = str;
        }

        public void setFileName(String str) {
            this.fileName = str;
        }

        public void setTotalTime(int i) {
            this.totalTime = i;
        }

        public void setCurrentTime(int currentTime) {
            this.currentTime = currentTime;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public void setTitle(String str) {
            this.title = str;
        }

    }

    /**
     * band, frequency and stereoOn are private and start at 0, 0 and false. These are separate
     * from TrackInfo's band and frequency.
     */
    public class ZoneConfig {
        public boolean flagB;
        public boolean flagC;
        public boolean flagD;
        public boolean flagE;
        public boolean flagF;
        // Radio indicators: LOC, stereo (STO), AF, TA and TP reports.
        public boolean locEnabled;
        /**
         * stStatus is a public flag kept apart from the private stereoOn behind isStereoOn and
         * setStereoOn, so writing one leaves the other unchanged.
         */
        public boolean stStatus;
        public boolean afStatus;
        public boolean taStatus;
        public boolean tpStatus;
        private int band;
        private int frequency;
        private boolean stereoOn;
        private ChannelData[] channels = new ChannelData[5];

        /**
         * Fills all five slots, so getChannels yields no null entries after construction.
         * getChannels returns this array itself, so storing into it replaces the held objects.
         */
        public ZoneConfig() {
            for (int i = 0; i < channels.length; i++) {
                channels[i] = new ChannelData();
            }
        }

        public int getBand() {
            return this.band;
        }

        public int getFrequency() {
            return this.frequency;
        }

        public ChannelData[] getChannels() {
            return this.channels;
        }

        public boolean isStereoOn() {
            return this.stereoOn;
        }

        public void setBand(int band) {
            this.band = band;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public void setStereoOn(boolean stereoOn) {
            this.stereoOn = stereoOn;
        }
    }

    /** Crossover values, E0 sub-ids 6, 7, 8, 15, 18, 19, 20, 29 and 30. */
    public class CrossoverParams {
        /**
         * These nine values have no setters or checks, and callers assign them directly.
         */
        public int tweeterFreq;
        public int tweeterGain;
        public int tweeterHpfFreq;
        public int lpfFreq;
        public int lpfGain;
        public int subLpfFreq;
        public int subLpfSlope;
        public int subLpfGain;
        public int subPhase;
    }

    /** Dynamic range control: slope is E0 sub-id 9 (28 on the crossover page), gain sub-id 10. */
    public class DrcParams {
        /**
         * Both start at 0 and are stored without range checks.
         */
        public int slope;
        public int gain;
    }
}
