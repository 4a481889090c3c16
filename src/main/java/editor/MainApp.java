/*
 * Starts the editor window on one decision table and holds what it edits. `start` reads the table
 * named by the first raw argument, or makes an empty one, and loads its conditions and actions
 * into two shared observable lists. It keeps the table's raw rows and loads the FXML view, whose
 * controller gets this object through `setMainApp`. The reorder and remove methods shift or drop
 * one position in every row's values or results. The view calls them when it moves or deletes a
 * column, so each row's entries keep lining up with the lists.
 */
package editor;

import editor.view.ConditionsActionsEditorController;

import java.util.List;

import javafx.application.Application;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.brarefen.core.BasicRule;
import org.brarefen.core.table.Action;
import org.brarefen.core.table.Condition;
import org.brarefen.core.table.DecisionTable;
import org.brarefen.core.table.Row;

/**
 * Starts the editor on the decision table whose path is the first program argument. With no
 * argument the tables start empty.
 */
public class MainApp extends Application {

    /**
     * Static, so every instance shares these lists and the tests read them directly; `start` fills
     * them with `setAll`, which keeps the same list objects, so each launch replaces the previous
     * table's contents.
     */
    public static final ObservableList<Condition> conditions = FXCollections.observableArrayList();
    public static final ObservableList<Action> actions = FXCollections.observableArrayList();

    /**
     * Loaded in `start` and also used as the window icon.
     */
    public Image logo;

    private Stage primaryStage;

    /**
     * The table's raw rows. Their values follow the conditions and actions as they are moved
     * or deleted.
     */
    List<Row> rows;

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        this.primaryStage = primaryStage;
        logo = new Image("/images/YariLogo.png");
        List<String> args = getParameters().getRaw();
        // With no argument the window opens on an empty table; otherwise the file is checked
        // against the schema first, and a `YariException` from a bad file leaves `start` before
        // any window is shown.
        DecisionTable table = args.isEmpty() ? new DecisionTable() : BasicRule.readDecisionTable(args.get(0));
        conditions.setAll(table.getConditions());
        actions.setAll(table.getActions());
        // The raw rows are edited in place through `getValues` and `getResults` by the reorder and
        // remove methods below.
        rows = table.getRawRowData();

        // A relative resource name resolves against this class's package, so the view is looked up
        // under `editor/view`.
        FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("view/ConditionsActionsEditor.fxml"));
        Parent root = loader.load();
        ConditionsActionsEditorController controller = loader.getController();
        // Handed over only after `load` has returned, so the controller's `initialize` runs before
        // it can reach this app or its lists.
        controller.setMainApp(this);
        primaryStage.setScene(new Scene(root));
        primaryStage.getIcons().add(logo);
        primaryStage.show();
    }

    public ObservableList<Condition> getConditions() {
        return conditions;
    }

    public ObservableList<Action> getActions() {
        return actions;
    }

    public Stage getPrimaryStage() {
        return primaryStage;
    }

    /**
     * Keeps the button disabled while the table has no selected item.
     */
    public void disableButtonOnNullSelection(Button button, TableView<?> table) {
        // Once bound, the disabled state follows the selection and can no longer be set directly
        // on the button.
        button.disableProperty().bind(Bindings.isNull(table.getSelectionModel().selectedItemProperty()));
    }

    /**
     * The value is removed first, so `to` indexes the list after removal; for `[gold, 18]`, moving
     * 0 to 1 removes `gold`, leaving `[18]`, then inserts it at 1, giving `[18, gold]`.
     */
    public void reorderConditions(int from, int to) {
        for (Row row : rows) {
            row.getValues().add(to, row.getValues().remove(from));
        }
    }

    public void reorderActions(int from, int to) {
        for (Row row : rows) {
            row.getResults().add(to, row.getResults().remove(from));
        }
    }

    /**
     * `remove(int)` drops by position, so `index` must be the deleted condition's column; for
     * example, deleting column 1 turns `[gold, 18]` into `[gold]`.
     */
    public void removeConditionValues(int index) {
        for (Row row : rows) {
            row.getValues().remove(index);
        }
    }

    /**
     * Same as for conditions, but on each row's action results.
     */
    public void removeActionValues(int index) {
        for (Row row : rows) {
            row.getResults().remove(index);
        }
    }
}
