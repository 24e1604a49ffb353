package org.privevio.lib.permissions;

/**
 * A result holder for request permissions.
 *
 */

public class Permission {

    /**
     * The name of the permission that was requested.
     */
    public final String name;

    /**
     * Whether or not the permission has been granted.
     */
    public final boolean granted;

    /**
     * <p>
     * This will return true if the user previously denied the request, and returned false
     * if the user has indicated ‘Never Ask Again’ or if the policy on the device prevents
     * this permission and / or app from obtaining this permission.
     * </p>
     *
     * <p>
     * <b>NOTE:</b> This will always be false if request has been granted
     * </p>
     */
    public final boolean shouldShowRequestPermissionRationale;

    /**
     * Rationale defaults to false here, which fits a granted result where it is always false.
     */
    Permission(String name, boolean granted) {
        this(name, granted, false);
    }

    Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof is used, so an instance of a subclass never equals a
        // plain Permission.
        if (o == null || getClass() != o.getClass()) return false;

        Permission that = (Permission) o;

        if (granted != that.granted) return false;
        if (shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale)
            return false;
        // name must be non-null, or this line and hashCode throw NullPointerException.
        return name.equals(that.name);

    }

    @Override
    public int hashCode() {
        // These are the same three fields equals compares, so equal objects hash alike. With name
        // hash h, granted true and rationale false, the result is (31h+1)*31+0 = 961h+31.
        int result = name.hashCode();
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
                '}';
    }
}
