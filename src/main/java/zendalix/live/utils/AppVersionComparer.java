/*
 * Compares two "major.minor.patch" strings field by field as integers and returns 1, -1 or 0, like
 * a comparator.
 */
package zendalix.live.utils;

public class AppVersionComparer
{
    public static int Compare(String appVerA, String appVerB)
    {
        // A null version keeps -1 in all three fields, so it sorts below any parsed version, even
        // "0.0.0".
        int majorA = -1, minorA = -1, patchA = -1, majorB = -1, minorB = -1, patchB = -1;

        try {
            String partsA[], partsB[];

            if (appVerA != null) {
                partsA = appVerA.split("\\.");
                majorA = Integer.parseInt(partsA[0]);
                minorA = Integer.parseInt(partsA[1]);
                patchA = Integer.parseInt(partsA[2]);
            }

            if (appVerB != null) {
                partsB = appVerB.split("\\.");
                majorB = Integer.parseInt(partsB[0]);
                minorB = Integer.parseInt(partsB[1]);
                patchB = Integer.parseInt(partsB[2]);
            }
            // The comparison is numeric, not textual: "1.10.0" against "1.9.3" ties on major, then
            // 10 > 9 returns 1.
            if (majorA > majorB) return 1;
            if (majorA < majorB) return -1;
            if (minorA > minorB) return 1;
            if (minorA < minorB) return -1;
            if (patchA > patchB) return 1;
            if (patchA < patchB) return -1;
        } catch (Exception ex) { }

        // Also reached when either string has fewer than three dot parts or a non-numeric part,
        // since the exception is swallowed; parts past the third are ignored.
        return 0;
    }
}
