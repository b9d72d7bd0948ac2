package obdavia.tamilfmworld.model;

import com.devbrackets.android.playlistcore.manager.PlaylistItem;

/**
 * A radio station as the lists, the tables and the playlist hold it; fmUrl is the stream that
 * plays. Stations read from ALARM also carry the alarm's time, day, repeat flag and row ID.
 */
public class FmStation implements PlaylistItem {
    public String fmId;
    public String fmName;
    public String fmUrl;
    public String fmGenre;
    public String fmCity;
    public String fmCountry;
    public String fmLanguage;
    public String fmImage;
    public boolean isFavourite;
    /**
     * These stay null in the other two constructors. All hold text as AlarmSetActivity writes it,
     * for example hour "7", day "2", repeat "true".
     */
    public String alarmHour;
    public String alarmMinute;
    public String alarmDay;
    public String alarmRepeat;
    /**
     * The ALARM row ID as text; cast to int, the same ID is the alarm's PendingIntent request
     * code.
     */
    public String alarmId;

    /** A station as the FAVOUR and LASTPLAY tables store it. */
    public FmStation(boolean valid, String fmId, String fmName, String fmUrl, String fmGenre, String fmCity,
                     String fmCountry, String fmLanguage, String fmImage, boolean isFavourite) {
        this.fmId = fmId;
        this.fmName = fmName;
        this.fmUrl = fmUrl;
        this.fmGenre = fmGenre;
        this.fmCity = fmCity;
        this.fmCountry = fmCountry;
        this.fmLanguage = fmLanguage;
        this.fmImage = fmImage;
        this.isFavourite = isFavourite;
    }

    /** A station with its alarm, as the ALARM table stores it. */
    public FmStation(boolean valid, String fmId, String fmName, String fmUrl, String fmGenre, String fmCity,
                     String fmCountry, String fmLanguage, String fmImage, boolean isFavourite,
                     String alarmHour, String alarmMinute, String alarmDay, String alarmRepeat, String alarmId) {
        this(valid, fmId, fmName, fmUrl, fmGenre, fmCity, fmCountry, fmLanguage, fmImage, isFavourite);
        this.alarmHour = alarmHour;
        this.alarmMinute = alarmMinute;
        this.alarmDay = alarmDay;
        this.alarmRepeat = alarmRepeat;
        this.alarmId = alarmId;
    }

    /** A station as the server lists it; of its region, ids, stream format and counts none is kept. */
    public FmStation(boolean valid, String fmId, String fmName, String fmRegionName, String fmCountry, String fmCity,
                     String fmGenre, String fmGenreId, String fmRegionId, String fmCountryId, String fmCityId,
                     String fmImage, String fmUrl, String fmStream, String fmLanguage, String fmListenCount,
                     String fmFavCount, boolean isFavourite) {
        // Reorders the server's arguments into the table constructor's order; fmUrl, not fmStream,
        // becomes the playable stream.
        this(valid, fmId, fmName, fmUrl, fmGenre, fmCity, fmCountry, fmLanguage, fmImage, isFavourite);
    }

    public String getTitle() {
        return fmName;
    }

    public String getImageUrl() {
        return fmImage;
    }

    @Override
    public String getMediaUrl() {
        return fmUrl;
    }
}
