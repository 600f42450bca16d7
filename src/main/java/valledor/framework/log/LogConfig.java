package valledor.framework.log;

/**
 * Switch for TagLogger output; off unless turned on.
 */
public final class LogConfig {
	public static boolean enabled = false;
}
