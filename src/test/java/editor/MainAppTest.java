/*
 * Drives the editor's window through TestFX on the discount fixture and checks the model behind
 * it. Each test opens the app with the fixture path as its only argument, acts by clicking labels
 * and node ids, and reads the shared static lists and the app's raw rows. The fixture has the
 * conditions "Customer type" and "Age", the actions "Discount" and "Message", and the rows `[gold,
 * 18][0.2, gold discount]` and `[silver, 65][0.1, senior discount]`. The windows are torn down
 * after each test, and the next launch refills the static lists.
 */
package editor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;

import org.brarefen.core.table.Action;
import org.brarefen.core.table.Condition;
import org.brarefen.core.table.Row;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;

/**
 * Drives the editor's window on src/test/resources/discount.xml.
 */
public class MainAppTest extends FxRobot {

    private MainApp app;

    @Before
    public void open() throws Exception {
        // Registering the primary stage must come before the setup, which runs the app on that
        // stage.
        FxToolkit.registerPrimaryStage();
        // The path becomes the raw parameter that `start` reads as the table to open.
        app = (MainApp) FxToolkit.setupApplication(MainApp.class, "src/test/resources/discount.xml");
    }

    @After
    public void close() throws Exception {
        // Stops the app and then closes its windows, so no stage is left over for the next test.
        FxToolkit.cleanupApplication(app);
        FxToolkit.cleanupStages();
    }

    /**
     * Reads the static list, so no app reference is needed; the names are joined with commas in
     * column order.
     */
    private static String conditionNames() {
        List<String> names = new ArrayList<String>();
        for (Condition condition : MainApp.conditions) {
            names.add(condition.getName());
        }
        return String.join(",", names);
    }

    private static String actionNames() {
        List<String> names = new ArrayList<String>();
        for (Action action : MainApp.actions) {
            names.add(action.getName());
        }
        return String.join(",", names);
    }

    /**
     * Prints each row as its value list followed by its result list, for example `[gold, 18][0.2,
     * gold discount]`, with the rows joined by commas.
     */
    private String rows() {
        List<String> rows = new ArrayList<String>();
        for (Row row : app.rows) {
            rows.add(row.getValues() + "" + row.getResults());
        }
        return String.join(",", rows);
    }

    @Test
    public void listsTheTablesConditionsAndActions() {
        TableView<?> conditions = lookup("#conditionsTable").queryTableView();
        // The fixture has two conditions.
        assertEquals(2, conditions.getItems().size());
        assertEquals("Customer type", lookup("Customer type").queryLabeled().getText());
        assertEquals("setMessage", lookup("setMessage").queryLabeled().getText());
    }

    @Test
    public void addsUndefinedRowsFromButtonsAndMenu() {
        // Two adds come from the buttons and two from the context menus; each appends one
        // condition or action named UNDEFINED after the existing ones.
        clickOn("#conditionAddButton");
        clickOn("#actionAddButton");
        rightClickOn("#conditionsTable");
        clickOn("#addConditionCM");
        rightClickOn("#actionsTable");
        clickOn("#addActionCM");
        assertEquals("Customer type,Age,UNDEFINED,UNDEFINED", conditionNames());
        assertEquals("Discount,Message,UNDEFINED,UNDEFINED", actionNames());
        // Index 3 is the condition added from the context menu, and every field of it starts as
        // UNDEFINED.
        Condition added = MainApp.conditions.get(3);
        assertEquals("UNDEFINED UNDEFINED UNDEFINED", added.getMethodName() + " " + added.getDataType() + " " + added.getComparator());
    }

    @Test
    public void editsCells() {
        // The assertions below show that the spaces around an edited name or method name are
        // dropped.
        doubleClickOn("Customer type").write("  Client ").type(KeyCode.ENTER);
        doubleClickOn("customerType").write(" client ").type(KeyCode.ENTER);
        // A method name with an inner space is rejected with a dialog, and the action keeps
        // `setDiscount`.
        doubleClickOn("setDiscount").write("set discount").type(KeyCode.ENTER);
        assertEquals("Method names should not contain any spaces.", lookup(".dialog-pane .content").queryLabeled().getText());
        clickOn("OK");
        // `integer` is the Age condition's data type, changed through the cell's combo box.
        doubleClickOn("integer").clickOn(".combo-box").clickOn("long");
        // `GE` is the Age comparator; afterwards it reads `LT`.
        clickOn("Client").doubleClickOn("GE").clickOn(".combo-box").clickOn("LT");
        Condition client = MainApp.conditions.get(0);
        assertEquals("Client client", client.getName() + " " + client.getMethodName());
        assertEquals("setDiscount", MainApp.actions.get(0).getMethodName());
        assertEquals("long LT", MainApp.conditions.get(1).getDataType() + " " + MainApp.conditions.get(1).getComparator());
    }

    @Test
    public void deletesSelectedRowAndItsValuesAfterOk() {
        // Cancelling the confirmation keeps the condition.
        clickOn("Age").clickOn("#conditionDeleteButton").clickOn("Cancel");
        assertEquals("Customer type,Age", conditionNames());
        // Confirming removes Age and then Discount, along with their column in every row.
        clickOn("Age").clickOn("#conditionDeleteButton").clickOn("OK");
        clickOn("Discount").clickOn("#actionDeleteButton").clickOn("OK");
        assertEquals("Customer type", conditionNames());
        assertEquals("Message", actionNames());
        // Only the type values and the messages remain in the rows.
        assertEquals("[gold][gold discount],[silver][senior discount]", rows());
    }

    @Test
    public void dragsRowsIntoNewOrder() {
        // Dropping a row onto another moves it to that position, and each row's values move with
        // it.
        drag("Customer type").dropTo("Age");
        drag("Message").dropTo("Discount");
        assertEquals("Age,Customer type", conditionNames());
        assertEquals("Message,Discount", actionNames());
        // The values and results in each row are now in the new column order.
        assertEquals("[18, gold][gold discount, 0.2],[65, silver][senior discount, 0.1]", rows());
    }
}
