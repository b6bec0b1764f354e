/*
 * Holds the icon image paths, all under one base directory except the blank spacer, plus helpers
 * that turn a path into HTML. imgIcon yields the markup for one icon, clickIcon wraps it in a
 * javascript: link, and the two popup helpers build a popup-opening call and pass it to clickIcon.
 * Several constants point to the same file, which matters because the helpers choose their output
 * by comparing path text.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

public class IconLib {
	/**
	 * Local path to base directory of Silk Icons
	 */
	public static final String LOC_ICONE = "/img/icons_silk/";

	/**
	 * Lives outside LOC_ICONE, so it is the only path not built from the base directory;
	 * I_TASK_UNKN reuses it.
	 */
	public final static String BLANK_ICON = "/img/spacer.gif";
	public final static String I_CHIAMATA_CHIUDI=LOC_ICONE+"cut_red.png";
	public final static String I_CALL_HANGUP=LOC_ICONE+"phone_delete.png";
	public final static String I_CALL_TRANSFER=LOC_ICONE+"phone_go.png";
	public final static String I_CHIAMATA_ASCOLTO=LOC_ICONE+"telephone.png";

	public final static String I_MONITOR_VNC=LOC_ICONE+"monitor_go.png";
	public final static String I_MONITOR_IM=LOC_ICONE+"status_online.png";

	public final static String I_CODE_DATABASE=LOC_ICONE+"database.png";
	public final static String I_STINTS=LOC_ICONE+"table.png";
	public final static String I_DETTAGLI=LOC_ICONE+"zoom.png";
	public final static String I_PHONERING=LOC_ICONE+"phone_sound.png";
	public final static String I_PHONERING_FLASH=LOC_ICONE+"phone_sound_flash.gif";
	public final static String I_MOH=LOC_ICONE+"music.png";
	public final static String I_MOH_FLASH=LOC_ICONE+"music_flash.png";
	public final static String I_REMOVE_MEMBER=LOC_ICONE+"door_out.png";
	public final static String I_PAUSE=LOC_ICONE+"cup.png";
	public final static String I_UNPAUSE=LOC_ICONE+"cup_delete.png";
	public final static String I_SEND_TEXT=LOC_ICONE+"email.png";

	public final static String I_ICON_REFRESH=LOC_ICONE+"arrow_refresh.png";

	public final static String I_YES=LOC_ICONE+"accept.png";
	public final static String I_NO=LOC_ICONE+"control_stop.png";
	public final static String I_NO_GRAY=LOC_ICONE+"bru_notinuse.png";

	public final static String I_INBOUND=LOC_ICONE+"inbound.png";
	public final static String I_OUTBOUND=LOC_ICONE+"outbound.png";

	public final static String I_USER_INFO           =LOC_ICONE+"information.png";
	public final static String I_USER_LOGOFF         =LOC_ICONE+"disconnect.png";

	public final static String I_USER_PRINT          =LOC_ICONE+"printer.png";

	public final static String I_EXPORT_EXCEL        =LOC_ICONE+"page_excel.png";
	public final static String I_EXPORT_CSV          =LOC_ICONE+"page_white_text.png";
    public final static String I_EXPORT_XML          =LOC_ICONE+"page_white_code_red.png";
    public final static String I_EXPORT_PDF          =LOC_ICONE+"page_white_acrobat.png";

    /**
     * Same path as I_PLAYER_PLAY, so imgIcon also renders this one as the play button rather than
     * as an image.
     */
    public final static String I_EXPORT_TEST          =LOC_ICONE+"control_play_blue.png";

    public final static String I_EDITOR_EDIT           =LOC_ICONE+"pencil.png";
    public final static String I_EDITOR_DELETE         =LOC_ICONE+"delete.png";
    public final static String I_EDITOR_AGENTS         =LOC_ICONE+"group_edit.png";

    public final static String I_RED_BANG		     =LOC_ICONE+"exclamation.png";

    public final static String I_RSS_FEED=LOC_ICONE+"feed.png";

    public final static String I_ICON_NEW				=LOC_ICONE+"new_flashing.gif";
    public final static String I_ICON_TASK				=LOC_ICONE+"note.png";
    public final static String I_ICON_TASK_FLASH		=LOC_ICONE+"note_flashing.gif";
    /**
     * Contains "magnifier", as does I_TASK_QA, so clickIcon turns both into a search icon link.
     */
    public final static String I_AFP_OK				    =LOC_ICONE+"magnifier.png";

	public final static String I_TASK_QA			    =LOC_ICONE+"magnifier.png";
	public final static String I_TASK_NOTE			    =LOC_ICONE+"script.png";
	public final static String I_TASK_UNKN				=BLANK_ICON;
	public final static String I_TASK_CBT				=LOC_ICONE+"book.png";
	public final static String I_TASK_MEETING			=LOC_ICONE+"group_go.png";
	public final static String I_TASK_FLAG				=LOC_ICONE+"information.png";
	public final static String I_TASK_RECALL			=LOC_ICONE+"phone_sound.png";
	public final static String I_TASK_TODO			    =LOC_ICONE+"report.png";

    public final static String I_ICON_NOTE				=LOC_ICONE+"note.png";
    public final static String I_ICON_NOTE_OLD			=LOC_ICONE+"noteold.png";

	public final static String I_ICON_LINK_GO			=LOC_ICONE+"link_go.png";

    public final static String I_QA_EDIT				=LOC_ICONE+"application_form_edit.png";
    public final static String I_QA_ADDITMNOTE			=LOC_ICONE+"pencil.png";
    public final static String I_QA_ITMNOTEPRES			=LOC_ICONE+"information.png";

    public final static String I_REPORT=LOC_ICONE+"report.png";
    public final static String I_REALTIME=LOC_ICONE+"television.png";

    public final static String I_PLAYER_PLAY=LOC_ICONE+"control_play_blue.png";
    public final static String I_PLAYER_PLAY_OFF=LOC_ICONE+"control_play.png";
    public final static String I_PLAYER_PAUSE=LOC_ICONE+"control_pause_blue.png";
    public final static String I_PLAYER_PAUSE_OFF=LOC_ICONE+"control_pause.png";
    public final static String I_PLAYER_STOP=LOC_ICONE+"control_stop_blue.png";
    public final static String I_PLAYER_STOP_OFF=LOC_ICONE+"control_stop.png";
    public final static String I_PLAYER_ADD_MARKER=LOC_ICONE+"add.png";

    public final static String I_BTN_ADD=LOC_ICONE+"add.png";
    public final static String I_BTN_ADD_DISABLED=LOC_ICONE+"add_gray.png";
    public final static String I_BTN_DEL=LOC_ICONE+"cancel.png";

	/**
	 * Class names rather than paths: they fit imgCssNamedIcon's cssClass parameter, not imgIcon.
	 */
	public final static String I_CSS_COMBO_FIND				= "iconfindcomboex";
	public final static String I_CSS_COMBO_CLEAR			= "iconcancelcomboex";

	/**
	 * Paths equal (ignoring case) to one of the three player constants become a uk-icon span, and
	 * altName is dropped; every other path becomes an img tag with ".." in front, e.g. I_YES gives
	 * src='../img/icons_silk/accept.png'. Only the blue player paths match, so the *_OFF variants
	 * stay images. A null filename throws NullPointerException at the first comparison.
	 */
	public static String imgIcon( String filename, String altName ) {
		if ( filename.equalsIgnoreCase(IconLib.I_PLAYER_PLAY) ) {
			return "<span class=\"uk-icon-button\" uk-icon=\"play\">  </span>";
		} else if ( filename.equalsIgnoreCase(IconLib.I_PLAYER_PAUSE) ) {
			return "<span class=\"uk-icon-button\" uk-icon=\"pause\">  </span>";
		} else if ( filename.equalsIgnoreCase(IconLib.I_PLAYER_STOP) ) {
			return "<span class=\"uk-icon-button\" uk-icon=\"stop\">  </span>";
		} else {
			return "<img src='.."+filename+"' class='silk' title='"+altName+"'>";
		}
	}

	/**
	 * The single name value fills both the name and id attributes, so each call on a page needs
	 * its own name.
	 */
	public static String imgCssNamedIcon( String cssClass, String name ) {
		return "<div class='"+cssClass+"' name='"+name+"' id='"+name+"'></div>";
	}

	/**
	 * action is placed after "javascript:" in the href. Any filename containing "magnifier" skips
	 * imgIcon and yields a search uk-icon with altName in alt; any other is wrapped around
	 * imgIcon's output.
	 */
	public static String clickIcon( String action, String filename, String altName ) {

		if ( filename.contains("magnifier") ) {
			return "<a uk-icon=\"search\" href=\"javascript:"+action+"\" alt=\""+altName+"\"> </a>";
		} else {
			return "<a href=\"javascript:"+action+"\">"+imgIcon(filename,altName)+"</a>";
		}
	}

	/**
	 * Builds a baseOpenPopUp call with every argument as a single-quoted string, e.g. w=800 and
	 * h=600 give '800', '600'.
	 */
	public static String openPopupIcon( String filename, String altName, String windowName, int w, int h, String options ) {
		return clickIcon("baseOpenPopUp( '"+windowName+"', '"+w+"', '"+h+"', '"+options+"');", filename, altName);
	}

	/**
	 * Same as openPopupIcon, but the link calls baseOpenPopUpEmbedded.
	 */
	public static String openPopupIconEmbedded( String filename, String altName, String windowName, int w, int h, String options  ) {
		return clickIcon("baseOpenPopUpEmbedded( '"+windowName+"', '"+w+"', '"+h+"', '"+options+"');", filename, altName);
	}


}
