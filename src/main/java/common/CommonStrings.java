package common;

/**
 * Ids of the strings that the checks and screens share.
 */
public abstract class CommonStrings {
    public static int error = R.string.error;
    public static int network = R.string.network;
    public static int success = R.string.success;
    public static int no_network = R.string.no_network;
    public static int location = R.string.location;
    public static int dir_not_writable = R.string.dir_not_writable;
    public static int block_size = R.string.block_size;
    public static int block_size_value = R.string.block_size_value;
    public static int bytes = R.string.bytes;
    public static int unknown_error = R.string.unknown_error;
    public static int activeLabel = R.string.active_label;
    public static int navWarningMsg = R.string.nav_warning_msg;
}
