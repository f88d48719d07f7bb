/*
 * Two constants selecting between a live feed and a statistics feed.
 */
package zendalix.live.enums;

public enum MatchViewFeedType
{
	LiveFeed,
	StatsFeed
}
