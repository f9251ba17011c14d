/*
 * Registers a Liquibase diff-changelog command under its own name. Its changelog writer is built
 * as HDiffToChangeLog from the scope's output-control and reference-database arguments.
 */
package liquibase.ext.intellij.command;

import liquibase.command.CommandScope;
import liquibase.command.core.InternalDiffChangelogCommandStep;
import liquibase.database.Database;
import liquibase.diff.DiffResult;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.DiffToChangeLog;

public class JpaDiffChangelogCommandStep extends InternalDiffChangelogCommandStep {

  public static final String CHANGE_SET_GROUP_ID = "changeSetGroupId";

  public static final String JPA_COMMAND_NAME = "jpaDiffChangelog";

  public String[][] defineCommandNames() {
    return new String[][]{{JPA_COMMAND_NAME}};
  }

  protected DiffToChangeLog createDiffToChangeLogObject(DiffResult diffResult, CommandScope commandScope) {
    DiffOutputControl diffOutputControl = commandScope.getArgumentValue(DIFF_OUTPUT_CONTROL_ARG);
    Database referenceDatabase = commandScope.getArgumentValue(REFERENCE_DATABASE_ARG);
    return new HDiffToChangeLog(diffResult, diffOutputControl, referenceDatabase);
  }

  /**
   * The body is empty, so whatever the inherited method prints is never shown for this command.
   */
  protected void outputBestPracticeMessage() {
  }
}
