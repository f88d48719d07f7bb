/*
 * Three-valued flag with an explicit None beside True and False.
 */
package zendalix.live.enums;

public enum IsBackKeyPressed
{
	True,
	False,
	None
}
