/*
 * Holds one selectable language. Its code, display name and flag drawable resource are fixed at
 * construction; only the selected flag changes, so a list can move the selection between items
 * without rebuilding them.
 */
package models;

public class LanguageItem {
    private final String code;
    private final String name;
    private final int flagRes;
    private boolean selected;

    public LanguageItem(String code, String name, int flagRes, boolean selected) {
        this.code = code;
        this.name = name;
        this.flagRes = flagRes;
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getFlagRes() {
        return flagRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
