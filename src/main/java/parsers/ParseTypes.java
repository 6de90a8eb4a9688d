/*
 * Names each record kind that WEPSParser.readNext can return, with NONE meaning input ran out
 * before any record was recognized.
 */
package parsers;

public enum ParseTypes {
    START("START"),
    DATE("DATE"),
    OPERATION("OPERATION"),
    ACTION("ACTION"),
    ENDOP("ENDOP"),
    CROP("CROP"),
    RESIDUE("RESIDUE"),
    END("END"),
    NONE("NONE");
    
    private final String name;
    
    private ParseTypes(String name) {
        this.name = name;
    }
    
    @Override
    public String toString() {
        return name;
    }
}
