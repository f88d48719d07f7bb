/*
 * Ranking lists, each with a short display name and a long display name. The one-argument
 * constructor uses the same text for both, so only entries given two strings show a longer title.
 * Undefined has an empty name for both.
 */
package zendalix.live.enums;

public enum RankingType
{
	Undefined(""),

	AtpSingles("ATP Singles", "FedEx ATP Singles Ranking"),
	AtpSinglesRaceToLondon("ATP Singles Race to London"),
	AtpSinglesRaceToMilan("ATP Singles Race to Milan"),
	AtpDoubles("ATP Doubles", "FedEx ATP Doubles Ranking"),
	AtpDoublesTeam("ATP Doubles Team", "FedEx ATP Doubles Team Ranking"),

	WtaSingles("WTA Singles"),
	WtaDoubles("WTA Doubles"),
	WtaSinglesRaceToShenzhen("WTA Singles Race to Shenzhen"),
	WtaDoublesRaceToShenzhen("WTA Doubles Race to Shenzhen");

	public final String displayName;
	public final String longDisplayName;

	private RankingType(final String textDisplayName)
	{
		displayName = textDisplayName;
		longDisplayName = textDisplayName;
	}

	private RankingType(final String textDisplayName, final String textLongDisplayName)
	{
		displayName = textDisplayName;
		longDisplayName = textLongDisplayName;
	}
}
