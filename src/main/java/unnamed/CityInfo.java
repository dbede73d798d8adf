package unnamed;

/**
 * A city the weather is shown for, known by its name.
 */
public final class CityInfo {
    public String name;

    public CityInfo(String name) {
        this.name = name;
    }
}
