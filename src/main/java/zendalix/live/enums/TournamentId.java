package zendalix.live.enums;

/**
 * This class contains the TournamentIds for famous tournaments like Grand Slams, ATP World Tour Finals, etc.
 */
public class TournamentId
{
	/**
	 * TournamentId for Australian Open.
	 */
	public static String AustralianOpen = "0580";

	/**
	 * TournamentId for French Open.
	 */
	public static String FrenchOpen = "0520";

	/**
	 * TournamentId for Wimbledon.
	 */
	public static String Wimbledon = "0540";

	/**
	 * TournamentId for US Open.
	 */
	public static String USOpen = "0560";

	/**
	 * TournamentId for ATP World Tour Finals in London.
	 */
	public static String AtpWtfLondon1 = "0605";
	
	/**
	 * TournamentId for ATP World Tour Finals in London.
	 */
	public static String AtpWtfLondon2 = "0001";

	/**
	 * TournamentId for ATP Cup.
	 */
	public static String AtpCup = "8888";
}
