package classutil;

/**
 * Représente une campagne (fichier) avec son identifiant, son nom, son nombre de destinataires et sa date.
 */

public class File
{
    /**
     * All values are kept as the strings received, with no parsing or checks.
     */
    private String _campaignId;
    private String _campaignName;
    private String _recipientNumber;
    private String _campaignDate;

    public File(String campaignId, String campaignName, String recipientNumber, String campaignDate)
    {
        _campaignId = campaignId;
        _campaignName = campaignName;
        _recipientNumber = recipientNumber;
        _campaignDate = campaignDate;
    }

    public String getCampaignId()
    {
        return _campaignId;
    }
    public String getCampaignName()
    {
        return _campaignName;
    }
    public String getRecipientNumber()
    {
        return _recipientNumber;
    }
    public String getCampaignDate()
    {
        return _campaignDate;
    }
}
