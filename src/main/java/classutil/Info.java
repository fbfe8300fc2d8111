/*
 * Keeps process-wide values in static fields behind getters and setters: the signed-in number and
 * password, a step number and in-steps flag, a state code, a list position and a header height,
 * each kept until overwritten. It also exposes fixed SMS length limits, web-service URLs built by
 * appending endpoint paths to one base, and fragment names built from a shared prefix. There are
 * no instances, so every caller reads whatever value was written last.
 */
package classutil;

public class Info
{
	// ______INITIALISATION________

	private static String _NUMBER_													= null;
	/**
	 * Null until setPass is called; getPass returns whatever was last stored, null included.
	 */
	private static String _PASS_													= null;
	/**
	 * Starts at 0; setStepNumber stores any int without a range check, so the callers decide which
	 * values mean which step.
	 */
	private static int _STEP_NUMBER_ENVOI_FICHIER									= 0;
	private static boolean _IS_IN_STEPS_											= false;
	/**
	 * Defaults to 0; the meaning of each code is left to the callers of setState.
	 */
	private static int _STATE_														= 0;
	private static int _POSITION_FOR_BROADCAST_										= 0;
	/**
	 * Stays 0 until setHeaderHeight stores a value, so any reader before that gets 0.
	 */
	private static int _HEADER_HEIGHT_												= 0;

	// Info numéro et mot de passe
	public static String getNumber() {return _NUMBER_;}
	public static String getPass() {return _PASS_;}
	public static void setNumber(String value) {_NUMBER_ = value;}
	public static void setPass(String value) {_PASS_ = value;}

	// Info file message
	public static int getStepNumber() {return _STEP_NUMBER_ENVOI_FICHIER;}
	public static void setStepNumber(int value) {_STEP_NUMBER_ENVOI_FICHIER = value;}

	// Info file message
	public static boolean getIsInSteps() {return _IS_IN_STEPS_;}
	public static void setIsInSteps(boolean value) {_IS_IN_STEPS_ = value;}

	// Info de processus
	public static int getState() {return _STATE_;}
	public static void setState(int value) {_STATE_ = value;}

	// Position pour le broadcast dans le fragment Home
	public static int getPositionForBroadCast() {return _POSITION_FOR_BROADCAST_;}
	public static void setPositionForBroadcast(int value) {_POSITION_FOR_BROADCAST_ = value;}

	// Info sur le nombre de caractères pour les messages envoyés
	public static int getMaxCharSms() {return _MAX_CHAR_SMS_;}
	/**
	 * Returns 480, the per-SMS limit times the SMS count, computed at compile time.
	 */
	public static int getMaxCharMessage() {return _MAX_CHAR_MESSAGE_;}
	public static int getStopSmsLength() {return _STOP_SMS_LENGTH_;}
	public static int getMaxSms() {return _MAX_SMS_;}

	// Info sur la taille du header pour les ListViewHeader
	public static int getHeaderHeight() {return _HEADER_HEIGHT_;}
	public static void setHeaderHeight(int value) {_HEADER_HEIGHT_ = value;}

	// Info sur les URLs des web services
	public static String getBaseUrl() {return _BASE_URL_;}
	public static String getConnectionUrl() {return _CONNECTION_URL_;}
	public static String getFilesUrl() {return _GET_FILES_URL_;}
	public static String getMessagesUrl() {return _GET_MESSAGES_URL_;}
	public static String getPostExpressUrl() {return _POST_EXPRESS_URL_;}
	public static String getStatsUrl() {return _GET_STATS_URL_;}
	public static String getPrepareUrl() {return _PREPARE_URL_;}
	public static String getContactUrl() {return _CONTACT_URL_;}
	public static String getStep1MsgFileUrl() {return _S1_MSG_FILE_URL_;}
	public static String getStep2MsgFileUrl() {return _S2_MSG_FILE_URL_;}
	public static String getStep3MsgFileUrl() {return _S3_MSG_FILE_URL_;}

	// Info sur les fragments principaux de l'appli
	public static String getFragmentHome() {return _FRAGMENT_HOME_;}
	public static String getFragmentMessageExpress() {return _FRAGMENT_MESSAGE_EXPRESS_;}
	public static String getFragmentMessageFile() {return _FRAGMENT_MESSAGE_FILE_;}
	public static String getFragmentHistory() {return _FRAGMENT_HISTORY_;}
	public static String getFragmentFiles() {return _FRAGMENT_FILES_;}
	public static String getFragmentContact() {return _FRAGMENT_CONTACT_;}
	public static String getFragmentDeconnect() {return _FRAGMENT_DISCONNECT_;}
	public static String getFragmentStep1() {return _FRAGMENT_STEP_1_;}
	public static String getFragmentStep2() {return _FRAGMENT_STEP_2_;}
	public static String getFragmentStep3() {return _FRAGMENT_STEP_3_;}


	// __CONST__
	private static final int _MAX_SMS_												= 3;
	private static final int _MAX_CHAR_SMS_											= 160;
	/**
	 * 160 characters per SMS times 3 SMS gives 480; changing either constant changes this one too.
	 */
	private static final int _MAX_CHAR_MESSAGE_										= _MAX_CHAR_SMS_ * _MAX_SMS_;
	private static final int _STOP_SMS_LENGTH_										= 19;

	// _________URLs DES WEB SERVICES________
	// Adresse des web services : la propriété système server.url la remplace (stand-in local)
	private static final String _BASE_URL_											= System.getProperty("server.url", "https://www.messaging-app.example/appli/");
	/**
	 * Each endpoint is the base plus a relative path, so the base must end with a slash: a base B/
	 * gives B/contact/get. All are fixed when the class loads, so setting the server.url system
	 * property later has no effect, and these lines must stay below the base field because static
	 * initializers run in textual order.
	 */
	private static final String _CONNECTION_URL_									= _BASE_URL_ + "contact/get";
	private static final String _GET_FILES_URL_										= _BASE_URL_ + "campaign/getall";
	private static final String _GET_MESSAGES_URL_									= _BASE_URL_ + "message/getall";
	private static final String _POST_EXPRESS_URL_									= _BASE_URL_ + "message/express";
	private static final String _GET_STATS_URL_										= _BASE_URL_ + "message/stats";
	private static final String _PREPARE_URL_										= _BASE_URL_ + "message/prepare";
	private static final String _CONTACT_URL_										= _BASE_URL_ + "contact/form";
	private static final String _S1_MSG_FILE_URL_									= _BASE_URL_ + "message/campaign";
	private static final String _S2_MSG_FILE_URL_									= _BASE_URL_ + "message/smstest";
	private static final String _S3_MSG_FILE_URL_									= _BASE_URL_ + "message/confirmcampaign";

	// _________NOMS DES FRAGMENTS________
	private static final String _PATH_FRAGMENTS_									= "fragments.Fragment";
	/**
	 * Yields fragments.FragmentHome; every name below is the same prefix plus a suffix.
	 */
	private static final String _FRAGMENT_HOME_										= _PATH_FRAGMENTS_ + "Home";
	private static final String _FRAGMENT_MESSAGE_EXPRESS_							= _PATH_FRAGMENTS_ + "MessageExpress";
	private static final String _FRAGMENT_MESSAGE_FILE_ 							= _PATH_FRAGMENTS_ + "MessageFile";
	private static final String _FRAGMENT_HISTORY_									= _PATH_FRAGMENTS_ + "History";
	private static final String _FRAGMENT_FILES_									= _PATH_FRAGMENTS_ + "Files";
	private static final String _FRAGMENT_CONTACT_									= _PATH_FRAGMENTS_ + "Contact";
	private static final String _FRAGMENT_DISCONNECT_								= _PATH_FRAGMENTS_ + "Deconnect";
	private static final String _FRAGMENT_STEP_1_									= _PATH_FRAGMENTS_ + "Step1";
	private static final String _FRAGMENT_STEP_2_									= _PATH_FRAGMENTS_ + "Step2";
	private static final String _FRAGMENT_STEP_3_									= _PATH_FRAGMENTS_ + "Step3";

}
