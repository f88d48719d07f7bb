/*
 * Holds one player's profile as plain String properties with a getter and a setter for each, and
 * does no parsing or checking. Values that look numeric, such as age, height, weight, rankings,
 * titles, won-lost records and prize money, are stored exactly as the strings the caller gives.
 */
package zendalix.live.classes;

public class PlayerItem {
    /**
     * The fields have package access, so other classes in this package can read or write them
     * directly without going through the setters. Each field stays null until it is set.
     */
    String playerNumber;
    String firstName;
    String lastName;
    String pronunciation;
    String imageUrl;
    String imageCredit;
    String nationality;
    String countryname;
    String age;
    String birthplace;
    String residence;
    String height;
    String weight;
    String facebook;
    String twitter;
    String website;
    String plays;
    String backhand;
    String turnedPro;
    String singlesRanking;
    String doublesRanking;
    String singlesHighestRanking;
    String singlesHighestRankingDate;
    String doublesHighestRanking;
    String doublesHighestRankingDate;
    String singlesCareerTitlesWon;
    String doublesCareerTitlesWon;
    /**
     * The spelling "Carrer" is used as it stands in both the field names and their accessor names.
     */
    String singlesCarrerWonLost;
    String doublesCarrerWonLost;
    String singlesYearTitlesWon;
    String doublesYearTitlesWon;
    String singlesYearWonLost;
    String doublesYearWonLost;
    String careerPrizeMoney;
    String yearPrizeMoney;

    public String getPlayerNumber()
    {
        return this.playerNumber;
    }

    public String getFirstName()
    {
        return this.firstName;
    }

    public String getLastName()
    {
        return this.lastName;
    }

    public String getPronunciation()
    {
        return this.pronunciation;
    }

    public String getImageUrl()
    {
        return this.imageUrl;
    }

    public String getImageCredit()
    {
        return this.imageCredit;
    }

    public String getNationality()
    {
        return this.nationality;
    }

    public String getCountryname()
    {
        return this.countryname;
    }

    public String getAge()
    {
        return this.age;
    }

    public String getBirthplace()
    {
        return this.birthplace;
    }

    public String getResidence()
    {
        return this.residence;
    }

    public String getHeight()
    {
        return this.height;
    }

    public String getWeight()
    {
        return this.weight;
    }

    public String getFacebook()
    {
        return this.facebook;
    }

    public String getTwitter()
    {
        return this.twitter;
    }

    public String getWebsite()
    {
        return this.website;
    }

    public String getPlays()
    {
        return this.plays;
    }

    public String getBackhand()
    {
        return this.backhand;
    }

    public String getTurnedPro()
    {
        return this.turnedPro;
    }

    public String getSinglesRanking()
    {
        return this.singlesRanking;
    }

    public String getDoublesRanking()
    {
        return this.doublesRanking;
    }

    public String getSinglesHighestRanking()
    {
        return this.singlesHighestRanking;
    }

    public String getSinglesHighestRankingDate()
    {
        return this.singlesHighestRankingDate;
    }

    public String getDoublesHighestRanking()
    {
        return this.doublesHighestRanking;
    }

    public String getDoublesHighestRankingDate()
    {
        return this.doublesHighestRankingDate;
    }

    public String getSinglesCareerTitlesWon()
    {
        return this.singlesCareerTitlesWon;
    }

    public String getDoublesCareerTitlesWon()
    {
        return this.doublesCareerTitlesWon;
    }

    public String getSinglesCarrerWonLost()
    {
        return this.singlesCarrerWonLost;
    }

    public String getDoublesCarrerWonLost()
    {
        return this.doublesCarrerWonLost;
    }

    public String getSinglesYearTitlesWon()
    {
        return this.singlesYearTitlesWon;
    }

    public String getDoublesYearTitlesWon()
    {
        return this.doublesYearTitlesWon;
    }

    public String getSinglesYearWonLost()
    {
        return this.singlesYearWonLost;
    }

    public String getDoublesYearWonLost()
    {
        return this.doublesYearWonLost;
    }

    public String getCareerPrizeMoney()
    {
        return this.careerPrizeMoney;
    }

    public String getYearPrizeMoney()
    {
        return this.yearPrizeMoney;
    }

    public void setPlayerNumber(String playerNumber)
    {
        this.playerNumber = playerNumber;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setPronunciation(String pronunciation)
    {
        this.pronunciation = pronunciation;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setImageCredit(String imageCredit)
    {
        this.imageCredit = imageCredit;
    }

    public void setNationality(String nationality)
    {
        this.nationality = nationality;
    }

    public void setCountryname(String countryname)
    {
        this.countryname = countryname;
    }

    public void setAge(String age)
    {
        this.age = age;
    }

    public void setBirthplace(String birthplace)
    {
        this.birthplace = birthplace;
    }

    public void setResidence(String residence)
    {
        this.residence = residence;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }

    public void setWeight(String weight)
    {
        this.weight = weight;
    }

    public void setFacebook(String facebook)
    {
        this.facebook = facebook;
    }

    public void setTwitter(String twitter)
    {
        this.twitter = twitter;
    }

    public void setWebsite(String website)
    {
        this.website = website;
    }

    public void setPlays(String plays)
    {
        this.plays = plays;
    }

    public void setBackhand(String backhand)
    {
        this.backhand = backhand;
    }

    public void setTurnedPro(String turnedPro)
    {
        this.turnedPro = turnedPro;
    }

    public void setSinglesRanking(String singlesRanking)
    {
        this.singlesRanking = singlesRanking;
    }

    public void setDoublesRanking(String doublesRanking)
    {
        this.doublesRanking = doublesRanking;
    }

    public void setSinglesHighestRanking(String singlesHighestRanking)
    {
        this.singlesHighestRanking = singlesHighestRanking;
    }

    public void setSinglesHighestRankingDate(String singlesHighestRankingDate)
    {
        this.singlesHighestRankingDate = singlesHighestRankingDate;
    }

    public void setDoublesHighestRanking(String doublesHighestRanking)
    {
        this.doublesHighestRanking = doublesHighestRanking;
    }

    public void setDoublesHighestRankingDate(String doublesHighestRankingDate)
    {
        this.doublesHighestRankingDate = doublesHighestRankingDate;
    }

    public void setSinglesCareerTitlesWon(String singlesCareerTitlesWon)
    {
        this.singlesCareerTitlesWon = singlesCareerTitlesWon;
    }

    public void setDoublesCareerTitlesWon(String doublesCareerTitlesWon)
    {
        this.doublesCareerTitlesWon = doublesCareerTitlesWon;
    }

    public void setSinglesCarrerWonLost(String singlesCarrerWonLost)
    {
        this.singlesCarrerWonLost = singlesCarrerWonLost;
    }

    public void setDoublesCarrerWonLost(String doublesCarrerWonLost)
    {
        this.doublesCarrerWonLost = doublesCarrerWonLost;
    }

    public void setSinglesYearTitlesWon(String singlesYearTitlesWon)
    {
        this.singlesYearTitlesWon = singlesYearTitlesWon;
    }

    public void setDoublesYearTitlesWon(String doublesYearTitlesWon)
    {
        this.doublesYearTitlesWon = doublesYearTitlesWon;
    }

    public void setSinglesYearWonLost(String singlesYearWonLost)
    {
        this.singlesYearWonLost = singlesYearWonLost;
    }

    public void setDoublesYearWonLost(String doublesYearWonLost)
    {
        this.doublesYearWonLost = doublesYearWonLost;
    }

    public void setCareerPrizeMoney(String careerPrizeMoney)
    {
        this.careerPrizeMoney = careerPrizeMoney;
    }

    public void setYearPrizeMoney(String yearPrizeMoney)
    {
        this.yearPrizeMoney = yearPrizeMoney;
    }
}
