package obdavia.tamilfmworld.model;

/**
 * A language with the number of stations it has, as the server groups them.
 */
public class Language {
    public String name;
    public String id;
    /**
     * Kept as the server's string, not as a number.
     */
    public String stationCount;

    public Language(String name, String id, String stationCount) {
        this.name = name;
        this.id = id;
        this.stationCount = stationCount;
    }
}
