package app.bt.command;

import app.radio.tables.SignalLevelTable;

/**
 * Holds the process-wide audio, radio and display state. Fields are mostly public and written
 * directly by other code.
 */
public class SystemState {

    /**
     * Declared volatile so that the double-checked read in getInstance sees a fully constructed
     * object.
     */
    public static volatile SystemState instance;
    public RadioState radioState;

    public int volume;
    public int bass;
    public int treble;
    public int balance;
    public int fader;
    public double planeFader;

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
    public int zoneTwo;
    public int sourceNo;
    public int gainLevel;
    public int waveLevel;
    public int bandIndex;
    public int[] sourceLevels;
    public int[] eqLevels;
    public int[] eqSteps;
    public int[] eqDefaults;
    public int[] channelVolumes;

    public int pending = 0;
    public int pendingCount = 0;
    public int channelCount;
    public int crossover;
    public boolean outputOn;
    public boolean muteOn;
    public boolean loudnessOn;
    public boolean demoOn;
    public boolean switchOn;
    private boolean flagP;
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
    private int hwCode;
    private ZoneConfig zoneConfig;
    private ToneSettings toneSettings;
    private ServiceInfo serviceInfo;
    private TrackInfo trackInfo;

    public int[] tableA;
    public int[] tableB;
    public int[] tableC;
    public int[] tableD;
    public byte[] bufferA;
    public byte[] bufferB;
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

    public SystemState() {
        this.bass = 7;
        this.treble = 7;
        this.balance = 0;
        this.volumeSetting = 0;
        // The fader starts at 14, which is twice the bass and treble default of 7. planeFader
        // keeps the same value, 14.0, as a double.
        this.fader = 7 * 2;
        this.planeFader = (7 * 2);
        IndexTable.MsgId defaultEq = IndexTable.MsgId.MSG_SETTING_EQ_CLASSIC;
        this.zoneTwo = 63;
        this.flagP = false;
        this.sourceLevels = new int[8];
        this.eqLevels = new int[40];
        this.eqSteps = new int[40];
        this.eqDefaults = new int[40];
        this.channelVolumes = new int[8];
        this.pending = 0;
        this.pendingCount = 0;
        this.radioState = new RadioState();
        this.outputOn = false;
        this.loudnessOn = false;
        this.enabled = true;
        // Starts muted. Output stays off until setOutputOn and setMuteOn change it.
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
        // There are eight channel levels, each 12, matching the length of sourceLevels and its
        // default.
        this.channelLevels = new int[]{12, 12, 12, 12, 12, 12, 12, 12};
        hwCode = 178;
        zoneConfig = new ZoneConfig();
        // Creating an inner-class instance needs this outer object, so these objects are created
        // inside the constructor.
        toneSettings = new ToneSettings(7, 7);
        serviceInfo = new ServiceInfo();
        trackInfo = new TrackInfo();

        for (int i = 0; i < sourceLevels.length; i++) {
            sourceLevels[i] = 12;
        }

        for (int i = 0; i < eqLevels.length; i++) {
            eqLevels[i] = 18;
        }

        for (int i = 0; i < eqSteps.length; i++) {
            eqSteps[i] = 5;
        }

        // Copies the first 40 entries of SignalLevelTable.levelTableA. That table must hold at
        // least 40 values, or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < eqDefaults.length; i++) {
            eqDefaults[i] = SignalLevelTable.levelTableA[i];
        }

        optionA = false;
        optionB = false;
        optionC = false;
        optionD = false;
        optionE = false;
        optionF = false;
        optionG = false;
        optionCount = 0;
        tableA = new int[16];
        tableB = new int[17];
        tableC = new int[21];
        tableD = new int[27];
        bufferA = new byte[4];
        bufferB = new byte[8];
        for (int i = 0; i < bufferB.length; i++) {
            // Fills bytes 49 to 56, which are the ASCII digits '1' through '8'.
            bufferB[i] = (byte) (49 + i);
        }
    }

    /**
     * Uses double-checked locking. The lock is taken only while no instance exists, so at most one
     * SystemState is built even when first calls race.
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
     * Returns the live array rather than a copy, so callers that change it change this state.
     */
    public int[] getChannelLevels() {
        return channelLevels;
    }

    public ZoneConfig getZones() {
        return zoneConfig;
    }

    /**
     * Same result as getTone.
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

    public void setZoneTwo(int i) {
        this.zoneTwo = i;
    }

    public boolean isFlagP() {
        return this.flagP;
    }

    public boolean isSystemInitialized() {
        return this.systemInitialized;
    }

    public void setFlagP(boolean z) {
        this.flagP = z;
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
     * i must be 0 to 39, the length of eqLevels. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setLevel(int i, int i2) {
        this.eqLevels[i] = i2;
    }

    public void setVolume(int i) {
        this.volume = i;
    }

    public void setBass(int i) {
        this.bass = i;
    }

    public void setTreble(int i) {
        this.treble = i;
    }

    public void setHwCode(int i) {
        this.hwCode = i;
    }

    /**
     * Holds one channel index plus six values at positions 0 to 5.
     */
    public class ChannelData {
        private int channelIndex;
        private int[] channelValues = new int[6];

        public int getChannelIndex() {
            return this.channelIndex;
        }

        /**
         * index must be 0 to 5. Any other value throws ArrayIndexOutOfBoundsException.
         */
        public int getChannelValue(int index) {
            return this.channelValues[index];
        }

        public void setChannelIndex(int i) {
            this.channelIndex = i;
        }

        public void setChannelValue(int index, int i2) {
            // Indexes above 5 are ignored silently instead of throwing. A negative index still
            // throws.
            if(index <= 5) {
                this.channelValues[index] = i2;
            }
        }
    }

    public class ToneSettings {
        private int bass;
        private int treble;
        private int fader;

        public int getBass() {
            return this.bass;
        }

        public int getTreble() {
            return this.treble;
        }

        public int getFader() {
            return this.fader;
        }

        public void setBassLevel(int bass) {
            this.bass = bass;
        }

        public void setTrebleLevel(int treble) {
            this.treble = treble;
        }

        public void setFaderLevel(int fader) {
            this.fader = fader;
        }

        public ToneSettings(int bass, int treble) {
        }
    }

    /**
     * Holds track and station display data. Before any setter runs, the frequency is 174928, the
     * station name is "<unknown>" and the genre is "News". The String fields without initializers
     * start as null.
     */
    public class TrackInfo {
        private String stationText;
        private String programName;
        private boolean playing;
        private int minVol = 0;
        private int maxVol;
        private int frequency = 174928;
        private int signal = 0;
        private String stationName = "<unknown>";
        private String genre = "News";
        private int trackNumber = 0;
        private int trackTotal;
        private int trackTimeValue = 0;

        public int getMaxVol() {
            return this.maxVol;
        }

        public int getMinVol() {
            return this.minVol;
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

        public int getTrackTotal() {
            return this.trackTotal;
        }

        public int getTrackTime() {
            return this.trackTimeValue;
        }

        public boolean isPlaying() {
            return this.playing;
        }

        public void setMaxVol(int maxVol) {
            this.maxVol = maxVol;
        }

        public void setMinVol(int minVol) {
            this.minVol = minVol;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public void setSignal(int i) {
            this.signal = i;
        }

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

        public void setTrackTotal(int trackTotal) {
            this.trackTotal = trackTotal;
        }

        public void setTrackTime(int trackTime) {
            this.trackTimeValue = trackTime;
        }
    }

    /**
     * Holds DAB service details. All String fields start as null, so readers must handle that
     * before a value arrives.
     */
    public class ServiceInfo {
        private String serviceName;
        private String serviceLabel;
        private String serviceId;
        private int currentIndex;
        private int totalCount;
        private String ensembleName;
        private boolean scanning;

        public String getServiceName() {
            return this.serviceName;
        }

        public String getServiceLabel() {
            return this.serviceLabel;
        }

        public String getServiceId() {
            return this.serviceId;
        }

        public int getCurrentIndex() {
            return this.currentIndex;
        }

        public int getTotalCount() {
            return this.totalCount;
        }

        public String getEnsembleName() {
            return this.ensembleName;
        }

        public boolean isScanning() {
            return this.scanning;
        }

        public void setServiceName(String str) {
            this.serviceName = str;
        }

        public void setServiceLabel(String str) {
            this.serviceLabel = str;
        }

        public void setServiceId(String str) {
            this.serviceId = str;
        }

        public void setCurrentIndex(int i) {
            this.currentIndex = i;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public void setScanning(boolean scanning) {
            this.scanning = scanning;
        }

        public void setEnsembleName(String str) {
            this.ensembleName = str;
        }

    }

    /**
     * Has exactly five ChannelData slots. The constructor fills each slot, so getChannels never
     * returns null entries.
     */
    public class ZoneConfig {
        public boolean flagB;
        public boolean flagC;
        public boolean flagD;
        public boolean flagE;
        public boolean flagF;
        private int zoneOneId;
        private int zoneTwoId;
        private boolean zoneEnabled;
        private ChannelData[] channels = new ChannelData[5];

        public ZoneConfig() {
            // Each ChannelData is an inner class of the enclosing SystemState and is bound to it.
            for (int i = 0; i < channels.length; i++) {
                channels[i] = new ChannelData();
            }
        }

        public int getZoneOneId() {
            return this.zoneOneId;
        }

        public int getZoneTwoId() {
            return this.zoneTwoId;
        }

        /**
         * Returns the live array, so replacing an element affects every holder of this ZoneConfig.
         */
        public ChannelData[] getChannels() {
            return this.channels;
        }

        public boolean isZoneEnabled() {
            return this.zoneEnabled;
        }

        public void setZoneOneId(int zoneOneId) {
            this.zoneOneId = zoneOneId;
        }

        public void setZoneTwoId(int zoneTwoId) {
            this.zoneTwoId = zoneTwoId;
        }

        public void setZoneEnabled(boolean zoneEnabled) {
            this.zoneEnabled = zoneEnabled;
        }
    }
}
