/*
 * Constants naming top-level screens, along with Exit and None values.
 */
package zendalix.live.enums;

public enum RootActivity
{
	TourEvents,
	Challenger,
	Calendar,
	Ranking,
	More,
	Exit,
	None,
	LandingPage
}
