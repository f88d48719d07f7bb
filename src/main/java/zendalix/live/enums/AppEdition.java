/*
 * Three constants naming the app editions; the enum carries no data.
 */
package zendalix.live.enums;

public enum AppEdition
{
	GooglePlay,
	Amazon,
	Samsung
}
