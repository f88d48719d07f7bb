/*
 * Stores translated strings grouped into named sections, each a key-to-text map, and answers
 * lookups for the Rounds and Messages sections, returning an empty string when a section or key is
 * absent.
 */
package zendalix.live.classes;

import java.util.HashMap;

public class Translations  {
    private HashMap<String, HashMap<String, String>> sections;
    private String languageCode;

    public Translations() {
        this.sections = new HashMap<>();
    }

    /**
     * Replaces any existing section of the same name; the map is stored as given, so later changes
     * to it show in lookups.
     */
    public void addSection(String sectionName, HashMap<String, String> section) {
        this.sections.put(sectionName, section);
    }

    public String getLanguageCode() {
        return this.languageCode;
    }

    public void setLanguageCode(String code) {
        this.languageCode = code;
    }

    private String getTranslation(String sectionName, String key) {
        String translation = null;

        if (this.sections != null) {
            HashMap<String, String> section = this.sections.get(sectionName);

            if (section != null) {
                translation = section.get(key);
            }
        }

        return (translation != null ? translation : "");
    }

    public String getRoundName(String round) {
        return this.getTranslation("Rounds", round);
    }

    public String getMessage(String message) {
        return this.getTranslation("Messages", message);
    }
}
