/*
 * Two constants distinguishing a debug mode from a release mode.
 */
package zendalix.live.enums;

public enum AppMode
{
	Debug,
	Release
}
