package zendalix.live.utils;

public class AppVersionComparer
{
    public static int Compare(String appVerA, String appVerB)
    {
        int nVerA0 = -1, nVerA1 = -1, nVerA2 = -1, nVerB0 = -1, nVerB1 = -1, nVerB2 = -1;

        try {
            String vA[], vB[];

            if (appVerA != null) {
                vA = appVerA.split("\\.");
                nVerA0 = Integer.parseInt(vA[0]);
                nVerA1 = Integer.parseInt(vA[1]);
                nVerA2 = Integer.parseInt(vA[2]);
            }

            if (appVerB != null) {
                vB = appVerB.split("\\.");
                nVerB0 = Integer.parseInt(vB[0]);
                nVerB1 = Integer.parseInt(vB[1]);
                nVerB2 = Integer.parseInt(vB[2]);
            }
            if (nVerA0 > nVerB0) return 1;
            if (nVerA0 < nVerB0) return -1;
            if (nVerA1 > nVerB1) return 1;
            if (nVerA1 < nVerB1) return -1;
            if (nVerA2 > nVerB2) return 1;
            if (nVerA2 < nVerB2) return -1;
        } catch (Exception ex) { }

        return 0;
    }
}
