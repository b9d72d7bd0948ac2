package obdavia.tamilfmworld.model;

/**
 * A genre with the number of stations it has, as the server groups them.
 */
public class Genre {
    public String name;
    public String id;
    /**
     * Kept as the server's string, not a number.
     */
    public String stationCount;

    public Genre(String name, String id, String stationCount) {
        this.name = name;
        this.id = id;
        this.stationCount = stationCount;
    }
}
