/*
 * Publishes four fixed large int constants that Java inlines into every class reading them.
 */
package app.resources;

public final class DimenResourceIds {
	public static final int dimenIdA = 2131951637;
	public static final int dimenIdB = 2131952157;
	public static final int dimenIdC = 2131952169;
	public static final int dimenIdD = 2131952170;
}
