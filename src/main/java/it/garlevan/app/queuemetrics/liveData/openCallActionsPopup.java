/*
 * Builds the field list for a popup that acts on a live call, then leaves it in the request
 * context for the page to render. doRun reads the session's context, decoder and user, and stops
 * early for users lacking RT_HANGUPCALL. It trims the agent code, then picks a form from
 * POPUP_func. "H" gives a hangup form and "N" a transfer form, each with a caption, a button label
 * and fields. The list is stored under POPUP_CALL_ACTIONS_FIELDS, where renderHTMLFields turns
 * each field into one table row.
 */
package it.garlevan.app.queuemetrics.liveData;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class openCallActionsPopup implements TpfProcessorInterface
{

	/**
	 * One labelled popup row; its type is set by one of the init methods, which return this so
	 * they chain after the constructor, and a field left TYPE_UNKNOWN renders only its label with
	 * an empty input cell.
	 */
	static private class CallActionPopupField
	{
		public enum fieldTypes {TYPE_UNKNOWN, TYPE_TEXT, TYPE_DROPDOWN, TYPE_HIDDEN};
		
		public CallActionPopupField(String fieldName, String fieldInputName, String fieldOutputLabel)
		{
			this.fieldName = fieldName;
			this.fieldInputName = fieldInputName;
			this.fieldOutputLabel = fieldOutputLabel;
		}
		
		public CallActionPopupField initTextField()
		{
			fieldType = fieldTypes.TYPE_TEXT;
			return this;
		}	
		
		public CallActionPopupField initHiddenField()
		{
			fieldType = fieldTypes.TYPE_HIDDEN;
			return this;
		}
		
		/**
		 * possibleFieldList names an LTable held in the context; fieldKeyVal and fieldKeyLabel are
		 * that table's column indexes for the option value and the shown text.
		 */
		public CallActionPopupField initDropDownField(String possibleFieldList, int fieldKeyVal, int fieldKeyLabel)
		{
			fieldType = fieldTypes.TYPE_DROPDOWN;
			this.possibleFieldList = possibleFieldList;
			this.fieldKeyLabel = fieldKeyLabel;
			this.fieldKeyVal = fieldKeyVal;
			return this;
		}
		
		public String renderHTMLField(HtmlGenerator oH, LContext oC)
		{
			StringBuffer oB = new StringBuffer();
			
			oB.append("<tr>");
			oB.append("<td class=\"myTit\">").append(fieldName).append("</td>");
			oB.append("<td>");
			
			if (fieldType == fieldTypes.TYPE_TEXT) 
			{
				oB.append(oH.textBox(fieldInputName, true, "width: 300px;", 100));
			} 
			else if (fieldType == fieldTypes.TYPE_DROPDOWN) 
			{
				// The options are looked up at render time, so the list must already be in the
				// context; the selection is read under fieldInputName, while the combo itself is
				// named by fieldOutputLabel.
				LTable ltField = oC.getLt(possibleFieldList);
				String cSelected = oC.getS(fieldInputName);
				oB.append(oH.combo(fieldOutputLabel, true, "width: 300px", ltField, fieldKeyVal, fieldKeyLabel, cSelected));
			}
			else if (fieldType == fieldTypes.TYPE_HIDDEN) {
				oB.append(oH.hidden(fieldInputName));
			}

			oB.append("</td>");
			oB.append("</tr>");
			
			return oB.toString();
		}
		
		private String fieldName = "";				 // the field display name
		private fieldTypes fieldType = fieldTypes.TYPE_UNKNOWN;
		private String fieldInputName = "";
		private String possibleFieldList = "";
		private String fieldOutputLabel = "";
		private int fieldKeyVal = 0;
		private int fieldKeyLabel = 0;
	}
	
	/**
	 * Fields render in the order they were added; caption and button label travel with the list
	 * for the page to show.
	 */
	public static class CallActionPopupFields extends ArrayList<CallActionPopupField> implements Serializable
	{
		private String caption = "";
		private String buttonLabel = "";
		
		
		/**
		 * An empty list still yields an empty table element.
		 */
		public String renderHTMLFields(HtmlGenerator oH, LContext oC)
		{
			StringBuffer oB = new StringBuffer();
			
			oB.append("<table border=\"0\" cellspacing=\"2\" class=\"ST\" width=\"100%\">");
			
			for (CallActionPopupField oField : this) 
			{
				oB.append(oField.renderHTMLField(oH, oC));
			}
			
			oB.append("</table>");
			
			return oB.toString();
		}

		public String getCaption() {
			return caption;
		}

		public void setCaption(String caption) {
			this.caption = caption;
		}

		public String getButtonLabel() {
			return buttonLabel;
		}

		public void setButtonLabel(String buttonLabel) {
			this.buttonLabel = buttonLabel;
		}
	
	}
	

	
	/**
	 * doRun only appends to this list and never clears it, so rows from every run on the same
	 * instance stay in it.
	 */
	CallActionPopupFields fields = new CallActionPopupFields();
	
	

	@Override
	public void doRun(HttpServletRequest oRequest, ServletContext oServlet, Connection oConn)
			throws UserException, OptiLockException, TechException 
	{
	    HttpSession oS = oRequest.getSession();
	    LContext oC = (LContext) oS.getAttribute("TPF_CONTESTO");
	    LDecoder oDec = (LDecoder) oS.getAttribute("TPF_DECODER");
	    LUser oU = (LUser) oS.getAttribute("TPF_USER");
	    // Returning here skips the context entry entirely, so the page gets no field list for this
	    // user.
	    if (!oU.hasKey("RT_HANGUPCALL")) return;
		
	    // Strip any prefix up to the first '/' from POPUP_agentcode
	    int nPos = oC.getS("POPUP_agentcode").indexOf('/');
	    // Keeps the text after the first '/', e.g. "SIP/101" becomes "101" and "Local/101/n"
	    // becomes "101/n"; a code without '/' is left as it is.
	    if (nPos > -1) oC.putS("POPUP_agentcode", oC.getS("POPUP_agentcode").substring(nPos+1));
	    String POPUP_func = oC.getS("POPUP_func");
	    
	    // Matches "H" or "h": the user types the call's unique id, while the agent code and
	    // extension ride along as hidden inputs.
	    if (POPUP_func.compareToIgnoreCase("H") == 0) {
	    	
		    fields.setCaption(oDec.k("rt_pop_hangup_title"));
		    fields.setButtonLabel(oDec.k("rt_pop_hangup_runbtn"));
		    fields.add(new CallActionPopupField(oDec.k("rt_pop_unique_id"), "POPUP_callId", "POPUP_callId").initTextField());
		    fields.add(new CallActionPopupField("", "POPUP_agentcode","POPUP_agentcode").initHiddenField());
		    fields.add(new CallActionPopupField("", "POPUP_extension","POPUP_extension").initHiddenField());
	    }
	    else if (POPUP_func.compareToIgnoreCase("N") == 0) {
	    	
		    fields.setCaption(oDec.k("rt_pop_transfer_title"));
		    fields.setButtonLabel(oDec.k("rt_pop_transfer_runbtn"));
		    fields.add(new CallActionPopupField(oDec.k("rt_pop_unique_id"), "POPUP_callId", "POPUP_callId").initTextField());
		    fields.add(new CallActionPopupField(oDec.k("rt_pop_transfer_extension"), "POPUP_transfer_extension", "POPUP_transfer_extension").initTextField());
		    fields.add(new CallActionPopupField("", "POPUP_agentcode","POPUP_agentcode").initHiddenField());
		    fields.add(new CallActionPopupField("", "POPUP_extension","POPUP_extension").initHiddenField());
	    }
	    
	    // Stored even when POPUP_func matches neither letter, in which case the list gets no new
	    // rows.
	    oC.put("POPUP_CALL_ACTIONS_FIELDS", fields);
	}


}
