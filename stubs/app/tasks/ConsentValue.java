/* Stand-in for Firebase Analytics' consent sources, one code character each (library internal, not rebuilt here). */
package app.tasks;

public enum ConsentValue {
    UNSET('0'),
    TCF('1'),
    API('2'),
    MANIFEST('3'),
    INITIALIZATION('4');

    public final char code;

    ConsentValue(char code) {
        this.code = code;
    }
}
