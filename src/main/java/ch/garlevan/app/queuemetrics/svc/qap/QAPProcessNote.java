/*
 * Updates a stored task from a JSON request: the input is bound with setRequest or setParameters,
 * then processRequest loads the task by id and, for each non-empty input field, changes its
 * status, message or notes. It then saves the task, and only when an operation was given sends the
 * status notification after the save. Any failure in these steps becomes an ERROR reply carrying a
 * translated message instead of an exception.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPProcessNote extends JsonSvcV2_InSessionSvc<QAPProcessNote.QAPProcessNoteInput> {

  private static final Logger logger = LoggerFactory.getLogger(QAPProcessNote.class);
  HttpServletRequest httpRequest = null;


  @Override
  public String[] withSecurityKeys() {
    return new String[]{""};
  }


  /**
   * Keeps the request and fills the input from the JSON in the request parameter named
   * "parameters"; this, or setParameters, must run before processRequest, which reads getInput().
   */
  public void setRequest(HttpServletRequest request) throws TpfException {
    this.httpRequest = request;
    doLoadFromJsonParm(request, "parameters", QAPProcessNoteInput.class);
  }


  /**
   * Binds only the HTTP session and loads no input, so the caller must supply it afterwards
   * through setParameters.
   */
  protected void setRequestWithoutInput(HttpServletRequest request) throws TpfException {
    this.httpRequest = request;
    super.setHttpSession(request.getSession(), false);
  }


  protected void setParameters(QAPProcessNoteInput input) {
    super.setInput(input);
  }


  /**
   * The reply starts as OK, and the catch block overwrites it with ERROR, so any exception from
   * loading, updating, saving or notifying yields an error reply rather than propagating.
   */
  public Object processRequest() throws TechException {

    QAPProcessNoteInput input = this.getInput();
    QAPProcessNoteResponse risposta = new QAPProcessNoteResponse();

    try {
      // Set default good response
      risposta.setup(OutputReply.Status.OK, 0);

      // taskId arrives as text and is converted with U.cint before the task is loaded with this
      // service's connection, decoder and user.
      BasicTask task = TaskFactory.loadTask(getConnection(), getDecoder(), getUser(), U.cint(input.taskId));

      // If we have the operation, set the new status
      if (input.operation.length() > 0) {
        // The notification of the new status is sent once the task is saved; with an empty
        // operation no notification is sent.
        task.setTaskStatus(getNewTaskStatus(input.operation));
      }

      // An empty message or notes value leaves the task's stored value unchanged, so this call
      // only sets these fields and cannot blank them.
      if (input.message.length() > 0) {
        task.setMessage(input.message);
      }

      if (input.notes.length() > 0) {
        task.setNotes(input.notes);
      }


      // ...and save the task
      task.saveTask(this.getConnection(), this.getUser());
      // Notification follows saveTask so it reports the status already stored; with an empty
      // operation the status was not changed above and nothing is sent.
      if (input.operation.length() > 0) {
        task.notifyTaskStatus(this.getConnection(), this.getLContext(), this.getUser());
      }

    } catch (Exception ex) {

      // The message shown to the client is the decoder's translation of a fixed key, while the
      // exception itself goes only to the log.
      String msg = getDecoder().k("qap_process_note_error");
      logger.error(msg, ex);
      risposta.setup(OutputReply.Status.ERROR, 0, msg);
    }
    return risposta;
  }


  /**
   * Maps an operation code (p, d, r, j) to a task status; unknown codes map to 2.
   */
  private int getNewTaskStatus(String operation) {
    // compareToIgnoreCase returning 0 means a case-insensitive match, so "P" and "p" both map to
    // STATUS_IN_PROGRESS; a code such as "x" matches none of the four tests and reaches the final
    // return.
    if (operation.compareToIgnoreCase("p") == 0) return BasicTask.STATUS_IN_PROGRESS;
    if (operation.compareToIgnoreCase("d") == 0) return BasicTask.STATUS_DONE;
    if (operation.compareToIgnoreCase("r") == 0) return BasicTask.STATUS_READ;
    if (operation.compareToIgnoreCase("j") == 0) return BasicTask.STATUS_REJECTED;
    return BasicTask.STATUS_DONE;
  }


  //
  // Input classes
  //

  public static class QAPProcessNoteInput implements Serializable {
    /**
     * Every field defaults to "" so an omitted JSON field passes the length() > 0 tests in
     * processRequest as absent.
     */
    public String taskId = "";
    public String operation = "";
    public String message = "";
    public String notes = "";
  }


  //
  // Output classes
  //

  public static class QAPProcessNoteResponse extends OutputReply implements Serializable {
    /**
     * Stamps srvTime with the current server clock each time the reply is set up, alongside
     * status, run time and message.
     */
    public void setup(Status status, int runTimeMs, String msg) {
      this.status = status;
      this.runTimeMs = runTimeMs;
      this.message = msg;
      this.srvTime = System.currentTimeMillis();
    }
  }
}
