/*
 * Represents one library's name and version as an immutable value whose equality, hash and text
 * form all come from those two fields, so instances can be set members or map keys.
 */
package app.version;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // Null is rejected here so that equals, hashCode and toString can use the version without
        // further checks.
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LibraryVersion) {
            LibraryVersion other = (LibraryVersion) o;
            if (libraryName.equals(other.libraryName) && version.equals(other.version)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (libraryName.hashCode() ^ 0xf4243) * 1000003 ^ version.hashCode();
    }

    @Override
    public final String toString() {
        return ai.onnxruntime.a_2.u(new StringBuilder("LibraryVersion{libraryName=").append(libraryName).append(", version="), version,
                "}");
    }
}
