/*
 * Defines the numeric codes used with the device for temperature unit, weather, date format, ring
 * mode, sleep type and mode, repeat type and reminder type, plus a fixed list of language names
 * with matching numeric IDs. Each enum has a group of static converters: an int-to-enum decoder
 * for received values, and int, byte and one-byte-array encoders for outgoing values. Every
 * converter writes its codes out as an explicit if/else chain, and in every chain the number
 * equals the constant's position in its enum. IntToTimeFormat is the exception: it compares
 * against ordinal() instead of fixed numbers. The class holds no mutable state, so the converters
 * can be called in any order and from any thread.
 */
package com.teldalia.apk.wible;

public class WiDATATYPE {

    //WiApp Language Type.
    public static final String WILAN_ENGLISH = "English";
    public static final String WILAN_FRENCH = "French";
    public static final String WILAN_SPANISH = "Spanish";
    public static final String WILAN_PORTUGUESE = "Portuguese";
    public static final String WILAN_ITALIAN = "Italian";
    public static final String WILAN_GERMAN = "German";
    public static final String WILAN_DUTCH = "Dutch";
    public static final String WILAN_RUSSIAN = "Russian";
    public static final String WILAN_POLISH = "Polish";
    public static final String WILAN_ARABIC = "Arabic";
    public static final String WILAN_THAI = "Thai";
    public static final String WILAN_CHINESETRADITIONAL = "Chinese Traditional";
    public static final String WILAN_CHINESESIMPLIFIED = "Chinese Simplified";
    public static final String WILAN_JAPANESE = "Japanese";
    public static final String WILAN_KOREAN = "Korean";

    /**
     * IDs number the languages above in declaration order, from 0 for English up to 14 for Korean,
     * so WILAN_ID_THAI is 10 and WILAN_ID_KOREAN is 14.
     */
    public static final Integer WILAN_ID_ENGLISH = new Integer(0);
    public static final Integer WILAN_ID_FRENCH = new Integer(1);
    public static final Integer WILAN_ID_SPANISH = new Integer(2);
    public static final Integer WILAN_ID_PORTUGUESE = new Integer(3);
    public static final Integer WILAN_ID_ITALIAN = new Integer(4);
    public static final Integer WILAN_ID_GERMAN = new Integer(5);
    public static final Integer WILAN_ID_DUTCH = new Integer(6);
    public static final Integer WILAN_ID_RUSSIAN = new Integer(7);
    public static final Integer WILAN_ID_POLISH = new Integer(8);
    public static final Integer WILAN_ID_ARABIC = new Integer(9);
    public static final Integer WILAN_ID_THAI = new Integer(10);
    public static final Integer WILAN_ID_CHINESETRADITIONAL = new Integer(11);
    public static final Integer WILAN_ID_CHINESESIMPLIFIED = new Integer(12);
    public static final Integer WILAN_ID_JAPANESE = new Integer(13);
    public static final Integer WILAN_ID_KOREAN = new Integer(14);


    //Temperature unit
    public enum TEMPTUREUNIT {
        /**
         * Code 0 is Celsius and code 1 is Fahrenheit, which matches the declaration order of these
         * two constants.
         */
        TEMPTURE_DEGREE_C,
        TEMPTURE_DEGREE_F
    }

    //for BLE Data
    public static TEMPTUREUNIT IntToTemptureUnit(int tempUnit) {
        // Starting from Celsius means any code other than 0 or 1, such as 7 or -1, decodes as
        // Celsius instead of failing, so the result is never null.
        TEMPTUREUNIT dataTempUnit = TEMPTUREUNIT.TEMPTURE_DEGREE_C;

        if (tempUnit == 0)
            dataTempUnit = TEMPTUREUNIT.TEMPTURE_DEGREE_C;
        else if (1 == tempUnit)
            dataTempUnit = TEMPTUREUNIT.TEMPTURE_DEGREE_F;

        return (dataTempUnit);
    }

    public static int TemptureUnitToInt(TEMPTUREUNIT tempUnit) {
        // A null unit matches neither branch and encodes as 0, the same code as Celsius.
        int iTempUnit = 0;

        if (TEMPTUREUNIT.TEMPTURE_DEGREE_C == tempUnit)
            iTempUnit = 0;
        else if (TEMPTUREUNIT.TEMPTURE_DEGREE_F == tempUnit)
            iTempUnit = 1;

        return (iTempUnit);
    }

    /**
     * Uses the same mapping as TemptureUnitToInt, cast to a byte; both codes fit in a byte without
     * change.
     */
    public static byte TemptureUnitToByte(TEMPTUREUNIT tempUnit) {
        int iTempUnit = 0;

        if (TEMPTUREUNIT.TEMPTURE_DEGREE_C == tempUnit)
            iTempUnit = 0;
        else if (TEMPTUREUNIT.TEMPTURE_DEGREE_F == tempUnit)
            iTempUnit = 1;

        return ((byte) iTempUnit);
    }

    /**
     * Wraps the byte from TemptureUnitToByte in a one-element array so a single-byte payload can
     * be passed where a byte[] is expected; for example, Fahrenheit gives {1}.
     */
    public static byte[] TemptureUnitToBytes(TEMPTUREUNIT tempUnit) {
        byte byBufTempUnit[] = null;

        byBufTempUnit = new byte[1];
        if (byBufTempUnit == null)
            return (null);

        byBufTempUnit[0] = TemptureUnitToByte(tempUnit);

        return (byBufTempUnit);
    }

    //Weather State.
    public enum WIWEATHERSTATE {
        /**
         * Codes 0 to 4 follow this order: sunny 0, overcast 1, raining 2, cloudy 3, snowly 4.
         */
        WEATHER_SUNNY,
        WEATHER_OVERCAST,
        WEATHER_RAINING,
        WEATHER_CLOUDY,
        WEATHER_SNOWLY
    }

    //for BLE Data
    public static WIWEATHERSTATE IntToWeatherSate(int weatherState) {
        // Defaults to sunny, so any code outside 0 to 4 (for example 5 or -1) decodes as
        // WEATHER_SUNNY, the same as code 0.
        WIWEATHERSTATE dataWeatherState = WIWEATHERSTATE.WEATHER_SUNNY;

        if (weatherState == 0)
            dataWeatherState = WIWEATHERSTATE.WEATHER_SUNNY;
        else if (1 == weatherState)
            dataWeatherState = WIWEATHERSTATE.WEATHER_OVERCAST;
        else if (2 == weatherState)
            dataWeatherState = WIWEATHERSTATE.WEATHER_RAINING;
        else if (3 == weatherState)
            dataWeatherState = WIWEATHERSTATE.WEATHER_CLOUDY;
        else if (4 == weatherState)
            dataWeatherState = WIWEATHERSTATE.WEATHER_SNOWLY;

        return (dataWeatherState);
    }

    public static int WeatherSateToInt(WIWEATHERSTATE weatherState) {
        // A null state falls through every branch and encodes as 0, which cannot be told apart
        // from sunny.
        int iWeatherState = 0;

        if (WIWEATHERSTATE.WEATHER_SUNNY == weatherState)
            iWeatherState = 0;
        else if (WIWEATHERSTATE.WEATHER_OVERCAST == weatherState)
            iWeatherState = 1;
        else if (WIWEATHERSTATE.WEATHER_RAINING == weatherState)
            iWeatherState = 2;
        else if (WIWEATHERSTATE.WEATHER_CLOUDY == weatherState)
            iWeatherState = 3;
        else if (WIWEATHERSTATE.WEATHER_SNOWLY == weatherState)
            iWeatherState = 4;

        return (iWeatherState);
    }

    /**
     * Repeats the mapping of WeatherSateToInt and then casts; all codes are below 128, so the byte
     * keeps the same positive value.
     */
    public static byte WeatherSateToByte(WIWEATHERSTATE weatherState) {
        int iWeatherState = 0;

        if (WIWEATHERSTATE.WEATHER_SUNNY == weatherState)
            iWeatherState = 0;
        else if (WIWEATHERSTATE.WEATHER_OVERCAST == weatherState)
            iWeatherState = 1;
        else if (WIWEATHERSTATE.WEATHER_RAINING == weatherState)
            iWeatherState = 2;
        else if (WIWEATHERSTATE.WEATHER_CLOUDY == weatherState)
            iWeatherState = 3;
        else if (WIWEATHERSTATE.WEATHER_SNOWLY == weatherState)
            iWeatherState = 4;

        return ((byte) iWeatherState);
    }

    /**
     * Produces a one-element array holding the byte from WeatherSateToByte; for example,
     * WEATHER_CLOUDY gives {3}.
     */
    public static byte[] WeatherSateToBytes(WIWEATHERSTATE weatherState) {
        byte byBufWeatherState[] = null;

        byBufWeatherState = new byte[1];
        if (byBufWeatherState == null)
            return (null);

        byBufWeatherState[0] = WeatherSateToByte(weatherState);

        return (byBufWeatherState);
    }

    //for BLE Data
    //time mode
    public enum TIMEFORMAT {
        TF_DD_MM,    // DD/MM
        TF_MM_DD,    // MM/DD
        TF_TMM_DD,   // TMM/DD
        TF_TDD_MM    // TDD/MM
    }

    /**
     * Decodes by comparing with each constant's ordinal(), so the codes follow declaration order
     * (DD/MM 0, MM/DD 1, TMM/DD 2, TDD/MM 3). The two encoders below use fixed numbers instead, so
     * they agree with this decoder only while that order stays the same.
     */
    public static TIMEFORMAT IntToTimeFormat(int dateFormat) {
        // Unknown codes such as 4 or -1 match no ordinal and fall back to TF_DD_MM.
        TIMEFORMAT timeFormat = TIMEFORMAT.TF_DD_MM;

        if (TIMEFORMAT.TF_DD_MM.ordinal() == dateFormat)
            timeFormat = TIMEFORMAT.TF_DD_MM;
        else if (TIMEFORMAT.TF_MM_DD.ordinal() == dateFormat)
            timeFormat = TIMEFORMAT.TF_MM_DD;
        else if (TIMEFORMAT.TF_TMM_DD.ordinal() == dateFormat)
            timeFormat = TIMEFORMAT.TF_TMM_DD;
        else if (TIMEFORMAT.TF_TDD_MM.ordinal() == dateFormat)
            timeFormat = TIMEFORMAT.TF_TDD_MM;

        return (timeFormat);
    }

    public static int TimeFormatToInt(TIMEFORMAT timeformat) {
        // A null format matches no branch and encodes as 0, the same code as TF_DD_MM.
        int iTimeformat = 0;

        if (TIMEFORMAT.TF_DD_MM == timeformat)
            iTimeformat = 0;
        else if (TIMEFORMAT.TF_MM_DD == timeformat)
            iTimeformat = 1;
        else if (TIMEFORMAT.TF_TMM_DD == timeformat)
            iTimeformat = 2;
        else if (TIMEFORMAT.TF_TDD_MM == timeformat)
            iTimeformat = 3;

        return (iTimeformat);
    }

    public static byte TimeFormatToByte(TIMEFORMAT timeformat) {
        // Assigns byte literals directly instead of casting an int, using the same codes 0 to 3 as
        // TimeFormatToInt.
        byte btTimeformat = 0;

        if (TIMEFORMAT.TF_DD_MM == timeformat)
            btTimeformat = 0;
        else if (TIMEFORMAT.TF_MM_DD == timeformat)
            btTimeformat = 1;
        else if (TIMEFORMAT.TF_TMM_DD == timeformat)
            btTimeformat = 2;
        else if (TIMEFORMAT.TF_TDD_MM == timeformat)
            btTimeformat = 3;

        return (btTimeformat);
    }

    /**
     * Produces a one-element array holding the code from TimeFormatToByte; for example, TF_TMM_DD
     * gives {2}.
     */
    public static byte[] TimeFormatToBytes(TIMEFORMAT timeformat) {
        byte byBufTimeFormat[] = null;

        byBufTimeFormat = new byte[1];
        if (byBufTimeFormat == null)
            return (null);

        byBufTimeFormat[0] = TimeFormatToByte(timeformat);

        return (byBufTimeFormat);
    }

    public enum RINGMODE {
        /**
         * Codes 0 to 5 follow declaration order. Codes 0 and 4 are held by the reserve constants,
         * which keeps RM_RING at 1, RM_VIBERATION at 2, RM_RINGVIBRATION at 3 and RM_SLIENT at 5.
         */
        RM_RESERVE0,
        RM_RING,
        RM_VIBERATION,
        RM_RINGVIBRATION,
        RM_RESERVE4,
        RM_SLIENT    //Do not Disturb
    }

    //for BLE Data
    public static int RingModeToInt(RINGMODE ringMode) {
        // Starts at 5 instead of 0, so a null mode encodes as the RM_SLIENT code.
        int iRingMode = 5;

        if (RINGMODE.RM_RESERVE0 == ringMode)
            iRingMode = 0;
        else if (RINGMODE.RM_RING == ringMode)
            iRingMode = 1;
        else if (RINGMODE.RM_VIBERATION == ringMode)
            iRingMode = 2;
        else if (RINGMODE.RM_RINGVIBRATION == ringMode)
            iRingMode = 3;
        else if (RINGMODE.RM_RESERVE4 == ringMode)
            iRingMode = 4;
        else if (RINGMODE.RM_SLIENT == ringMode)
            iRingMode = 5;

        return (iRingMode);
    }

    public static RINGMODE IntToRingMode(int ringMode) {
        // Starts at RM_SLIENT, so any code outside 0 to 5 (for example 9 or -1) decodes as
        // RM_SLIENT. This matches the encoders, which also turn null into 5.
        RINGMODE dataRingMode = RINGMODE.RM_SLIENT;

        if (ringMode == 0)
            dataRingMode = RINGMODE.RM_RESERVE0;
        else if (1 == ringMode)
            dataRingMode = RINGMODE.RM_RING;
        else if (2 == ringMode)
            dataRingMode = RINGMODE.RM_VIBERATION;
        else if (3 == ringMode)
            dataRingMode = RINGMODE.RM_RINGVIBRATION;
        else if (4 == ringMode)
            dataRingMode = RINGMODE.RM_RESERVE4;
        else if (5 == ringMode)
            dataRingMode = RINGMODE.RM_SLIENT;

        return (dataRingMode);
    }

    public static byte RingModeToByte(RINGMODE ringMode) {
        // Uses the same mapping and the same null-to-5 default as RingModeToInt, narrowed to a
        // byte.
        int iRingMode = 5;

        if (RINGMODE.RM_RESERVE0 == ringMode)
            iRingMode = 0;
        else if (RINGMODE.RM_RING == ringMode)
            iRingMode = 1;
        else if (RINGMODE.RM_VIBERATION == ringMode)
            iRingMode = 2;
        else if (RINGMODE.RM_RINGVIBRATION == ringMode)
            iRingMode = 3;
        else if (RINGMODE.RM_RESERVE4 == ringMode)
            iRingMode = 4;
        else if (RINGMODE.RM_SLIENT == ringMode)
            iRingMode = 5;

        return ((byte) iRingMode);
    }

    /**
     * Produces a one-element array holding the byte from RingModeToByte; for example,
     * RM_VIBERATION gives {2}.
     */
    public static byte[] RingModeToBytes(RINGMODE ringMode) {
        byte byBufRingMode[] = null;

        byBufRingMode = new byte[1];
        if (byBufRingMode == null)
            return (null);

        byBufRingMode[0] = RingModeToByte(ringMode);

        return (byBufRingMode);
    }

    public enum SLEEPTYPE {
        /**
         * Codes 0 to 4 follow this order: awake 0, light sleep 1, deep sleep 2, start 3, stop 4.
         */
        SLEEPTYPE_AWAKE,
        SLEEPTYPE_LIGHTSLEEP,
        SLEEPTYPE_DEEPSLEEP,
        SLEEPTYPE_STARTSLEEP,
        SLEEPTYPE_STOPSLEEP
    }

    //for BLE Data
    public static int SleepTypeToInt(SLEEPTYPE sleeptype) {
        // A null type matches no branch and encodes as 0, the same code as SLEEPTYPE_AWAKE.
        int iSleepType = 0;

        if (SLEEPTYPE.SLEEPTYPE_AWAKE == sleeptype)
            iSleepType = 0;
        else if (SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP == sleeptype)
            iSleepType = 1;
        else if (SLEEPTYPE.SLEEPTYPE_DEEPSLEEP == sleeptype)
            iSleepType = 2;
        else if (SLEEPTYPE.SLEEPTYPE_STARTSLEEP == sleeptype)
            iSleepType = 3;
        else if (SLEEPTYPE.SLEEPTYPE_STOPSLEEP == sleeptype)
            iSleepType = 4;


        return (iSleepType);
    }

    public static SLEEPTYPE IntToSleepType(int sleepType) {
        // Defaults to awake, so any code outside 0 to 4 (for example 6) decodes as
        // SLEEPTYPE_AWAKE.
        SLEEPTYPE dataSleepType = SLEEPTYPE.SLEEPTYPE_AWAKE;

        if (sleepType == 0)
            dataSleepType = SLEEPTYPE.SLEEPTYPE_AWAKE;
        else if (1 == sleepType)
            dataSleepType = SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP;
        else if (2 == sleepType)
            dataSleepType = SLEEPTYPE.SLEEPTYPE_DEEPSLEEP;
        else if (3 == sleepType)
            dataSleepType = SLEEPTYPE.SLEEPTYPE_STARTSLEEP;
        else if (4 == sleepType)
            dataSleepType = SLEEPTYPE.SLEEPTYPE_STOPSLEEP;

        return (dataSleepType);
    }

    public static byte SleepTypeToByte(SLEEPTYPE sleeptype) {
        // Uses the same mapping as SleepTypeToInt, cast to a byte; a null type gives 0.
        int iSleepType = 0;

        if (SLEEPTYPE.SLEEPTYPE_AWAKE == sleeptype)
            iSleepType = 0;
        else if (SLEEPTYPE.SLEEPTYPE_LIGHTSLEEP == sleeptype)
            iSleepType = 1;
        else if (SLEEPTYPE.SLEEPTYPE_DEEPSLEEP == sleeptype)
            iSleepType = 2;
        else if (SLEEPTYPE.SLEEPTYPE_STARTSLEEP == sleeptype)
            iSleepType = 3;
        else if (SLEEPTYPE.SLEEPTYPE_STOPSLEEP == sleeptype)
            iSleepType = 4;

        return ((byte) iSleepType);
    }

    /**
     * Produces a one-element array holding the byte from SleepTypeToByte; for example,
     * SLEEPTYPE_DEEPSLEEP gives {2}.
     */
    public static byte[] SleepTypeToBytes(SLEEPTYPE sleeptype) {
        byte byBufSleepType[] = null;

        byBufSleepType = new byte[1];
        if (byBufSleepType == null)
            return (null);

        byBufSleepType[0] = SleepTypeToByte(sleeptype);

        return (byBufSleepType);
    }

    public enum SLEEPMODE {
        /**
         * Code 0 is auto and code 1 is manual, which matches declaration order.
         */
        SLEEPMODE_AUTO,
        SLEEPMODE_MANUAL
    }

    //for BLE DATA
    public static SLEEPMODE IntToSleepMode(int sleepMode) {
        // Any code other than 0 or 1 keeps the SLEEPMODE_AUTO default.
        SLEEPMODE dataSleepMode = SLEEPMODE.SLEEPMODE_AUTO;

        if (sleepMode == 0)
            dataSleepMode = SLEEPMODE.SLEEPMODE_AUTO;
        else if (1 == sleepMode)
            dataSleepMode = SLEEPMODE.SLEEPMODE_MANUAL;

        return (dataSleepMode);
    }

    public static int SleepModeToInt(SLEEPMODE sleepmode) {
        // A null mode matches neither branch and encodes as 0, the same code as auto.
        int iSleepMode = 0;

        if (SLEEPMODE.SLEEPMODE_AUTO == sleepmode)
            iSleepMode = 0;
        else if (SLEEPMODE.SLEEPMODE_MANUAL == sleepmode)
            iSleepMode = 1;

        return (iSleepMode);
    }

    /**
     * Uses the same mapping as SleepModeToInt, cast to a byte.
     */
    public static byte SleepModeToByte(SLEEPMODE sleepmode) {
        int iSleepMode = 0;

        if (SLEEPMODE.SLEEPMODE_AUTO == sleepmode)
            iSleepMode = 0;
        else if (SLEEPMODE.SLEEPMODE_MANUAL == sleepmode)
            iSleepMode = 1;

        return ((byte) iSleepMode);
    }

    /**
     * Produces a one-element array holding the byte from SleepModeToByte; for example,
     * SLEEPMODE_MANUAL gives {1}.
     */
    public static byte[] SleepModeToBytes(SLEEPMODE sleepmode) {
        byte byBufSleepMode[] = null;

        byBufSleepMode = new byte[1];
        if (byBufSleepMode == null)
            return (null);

        byBufSleepMode[0] = SleepModeToByte(sleepmode);

        return (byBufSleepMode);
    }

    /**
     * The trailing comments on each constant give its code. The converters below hard-code the
     * same values, 0 to 6, in declaration order.
     */
    public enum REPEATTYPE {
        REPEAT_CANCEL,   //ble data0
        REPEAT_NEVER,    //ble data 1
        REPEAT_EVERYDAY,     //ble data 2
        REPEAT_EVERYWEEK,    //ble data 3
        REPEAT_EVERYBIWEEK,  //ble data 4
        REPEAT_EVERYMONTH,   //ble data 5
        REPEAT_YEAR         //ble data 6
    }

    //for BLE DATA
    public static int RepeatTypeToInt(REPEATTYPE repeattype) {
        // A null type matches no branch and encodes as 0, the same code as REPEAT_CANCEL.
        int iRepeatType = 0;

        if (REPEATTYPE.REPEAT_CANCEL == repeattype)
            iRepeatType = 0;
        else if (REPEATTYPE.REPEAT_NEVER == repeattype)
            iRepeatType = 1;
        else if (REPEATTYPE.REPEAT_EVERYDAY == repeattype)
            iRepeatType = 2;
        else if (REPEATTYPE.REPEAT_EVERYWEEK == repeattype)
            iRepeatType = 3;
        else if (REPEATTYPE.REPEAT_EVERYBIWEEK == repeattype)
            iRepeatType = 4;
        else if (REPEATTYPE.REPEAT_EVERYMONTH == repeattype)
            iRepeatType = 5;
        else if (REPEATTYPE.REPEAT_YEAR == repeattype)
            iRepeatType = 6;

        return (iRepeatType);
    }

    public static REPEATTYPE IntToRepeatType(int repeatType) {
        // Unknown codes such as 7 or -1 decode as REPEAT_CANCEL, the same result as code 0.
        REPEATTYPE eRepeatType = REPEATTYPE.REPEAT_CANCEL;

        if (repeatType == 0)
            eRepeatType = REPEATTYPE.REPEAT_CANCEL;
        else if (1 == repeatType)
            eRepeatType = REPEATTYPE.REPEAT_NEVER;
        else if (2 == repeatType)
            eRepeatType = REPEATTYPE.REPEAT_EVERYDAY;
        else if (3 == repeatType)
            eRepeatType = REPEATTYPE.REPEAT_EVERYWEEK;
        else if (4 == repeatType)
            eRepeatType = REPEATTYPE.REPEAT_EVERYBIWEEK;
        else if (5 == repeatType)
            eRepeatType = REPEATTYPE.REPEAT_EVERYMONTH;
        else if (6 == repeatType)
            eRepeatType = REPEATTYPE.REPEAT_YEAR;

        return (eRepeatType);
    }

    /**
     * Uses the same mapping as RepeatTypeToInt, cast to a byte; for example, REPEAT_EVERYBIWEEK
     * gives 4.
     */
    public static byte RepeatTypeToByte(REPEATTYPE repeattype) {
        int iRepeatType = 0;

        if (REPEATTYPE.REPEAT_CANCEL == repeattype)
            iRepeatType = 0;
        else if (REPEATTYPE.REPEAT_NEVER == repeattype)
            iRepeatType = 1;
        else if (REPEATTYPE.REPEAT_EVERYDAY == repeattype)
            iRepeatType = 2;
        else if (REPEATTYPE.REPEAT_EVERYWEEK == repeattype)
            iRepeatType = 3;
        else if (REPEATTYPE.REPEAT_EVERYBIWEEK == repeattype)
            iRepeatType = 4;
        else if (REPEATTYPE.REPEAT_EVERYMONTH == repeattype)
            iRepeatType = 5;
        else if (REPEATTYPE.REPEAT_YEAR == repeattype)
            iRepeatType = 6;

        return ((byte) iRepeatType);
    }

    /**
     * Produces a one-element array holding the byte from RepeatTypeToByte; for example,
     * REPEAT_YEAR gives {6}.
     */
    public static byte[] RepeatTypeToBytes(REPEATTYPE repeattype) {
        byte byBufRepeatType[] = null;

        byBufRepeatType = new byte[1];
        if (byBufRepeatType == null)
            return (null);

        byBufRepeatType[0] = RepeatTypeToByte(repeattype);

        return (byBufRepeatType);
    }

    /**
     * Codes 0 to 8 follow declaration order, from REMIND_UNKNOWN at 0 to REMIND_OTHERS at 8.
     */
    public enum REMINDERTYPE {
        REMIND_UNKNOWN,
        REMIND_WATER,
        REMIND_EAT,
        REMIND_MEDICINE,
        REMIND_SPORT,
        REMIND_WAKEUP,
        REMIND_MEETING,
        REMIND_SLEEP,
        REMIND_OTHERS
    }

    //for BLE DATA
    public static int ReminderTypeToInt(REMINDERTYPE remindertype) {
        // Starts at 8, so a null type encodes as the REMIND_OTHERS code instead of 0.
        int iReminderType = 8;

        if (REMINDERTYPE.REMIND_UNKNOWN == remindertype)
            iReminderType = 0;
        else if (REMINDERTYPE.REMIND_WATER == remindertype)
            iReminderType = 1;
        else if (REMINDERTYPE.REMIND_EAT == remindertype)
            iReminderType = 2;
        else if (REMINDERTYPE.REMIND_MEDICINE == remindertype)
            iReminderType = 3;
        else if (REMINDERTYPE.REMIND_SPORT == remindertype)
            iReminderType = 4;
        else if (REMINDERTYPE.REMIND_WAKEUP == remindertype)
            iReminderType = 5;
        else if (REMINDERTYPE.REMIND_MEETING == remindertype)
            iReminderType = 6;
        else if (REMINDERTYPE.REMIND_SLEEP == remindertype)
            iReminderType = 7;
        else if (REMINDERTYPE.REMIND_OTHERS == remindertype)
            iReminderType = 8;

        return (iReminderType);
    }

    public static REMINDERTYPE IntToReminderType(int reminderType) {
        // The final branch is an open range, so any code of 8 or more (for example 12) maps to
        // REMIND_OTHERS. Negative codes match no branch and keep this same default, so every int
        // decodes to some reminder type.
        REMINDERTYPE eReminderType = REMINDERTYPE.REMIND_OTHERS;

        if (reminderType == 0)
            eReminderType = REMINDERTYPE.REMIND_UNKNOWN;
        else if (1 == reminderType)
            eReminderType = REMINDERTYPE.REMIND_WATER;
        else if (2 == reminderType)
            eReminderType = REMINDERTYPE.REMIND_EAT;
        else if (3 == reminderType)
            eReminderType = REMINDERTYPE.REMIND_MEDICINE;
        else if (4 == reminderType)
            eReminderType = REMINDERTYPE.REMIND_SPORT;
        else if (5 == reminderType)
            eReminderType = REMINDERTYPE.REMIND_WAKEUP;
        else if (6 == reminderType)
            eReminderType = REMINDERTYPE.REMIND_MEETING;
        else if (7 == reminderType)
            eReminderType = REMINDERTYPE.REMIND_SLEEP;
        else if (8 <= reminderType)
            eReminderType = REMINDERTYPE.REMIND_OTHERS;

        return (eReminderType);
    }

    public static byte ReminderTypeToByte(REMINDERTYPE remindertype) {
        // Uses the same mapping and the same null-to-8 default as ReminderTypeToInt, cast to a
        // byte.
        int iReminderType = 8;

        if (REMINDERTYPE.REMIND_UNKNOWN == remindertype)
            iReminderType = 0;
        else if (REMINDERTYPE.REMIND_WATER == remindertype)
            iReminderType = 1;
        else if (REMINDERTYPE.REMIND_EAT == remindertype)
            iReminderType = 2;
        else if (REMINDERTYPE.REMIND_MEDICINE == remindertype)
            iReminderType = 3;
        else if (REMINDERTYPE.REMIND_SPORT == remindertype)
            iReminderType = 4;
        else if (REMINDERTYPE.REMIND_WAKEUP == remindertype)
            iReminderType = 5;
        else if (REMINDERTYPE.REMIND_MEETING == remindertype)
            iReminderType = 6;
        else if (REMINDERTYPE.REMIND_SLEEP == remindertype)
            iReminderType = 7;
        else if (REMINDERTYPE.REMIND_OTHERS == remindertype)
            iReminderType = 8;

        return ((byte) iReminderType);
    }

    /**
     * Produces a one-element array holding the byte from ReminderTypeToByte; for example,
     * REMIND_MEETING gives {6}.
     */
    public static byte[] ReminderTypeToBytes(REMINDERTYPE remindertype) {
        byte byBufReminderType[] = null;

        byBufReminderType = new byte[1];
        if (byBufReminderType == null)
            return (null);

        byBufReminderType[0] = ReminderTypeToByte(remindertype);

        return (byBufReminderType);
    }


}
