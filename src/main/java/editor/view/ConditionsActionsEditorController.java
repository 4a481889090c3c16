/*
 * Runs an editor view with two editable tables, one of Condition rows and one of Action rows, both
 * shown from lists that MainApp owns. FXML calls initialize first, which sets up the cells, the
 * edit-commit handlers that trim input and write it into the row object, the right-click menus and
 * drag-to-reorder rows. setMainApp must be called afterwards: it hands over the lists, and every
 * handler that reaches mainApp depends on that field being set. Add, delete and reorder change the
 * table's item list and then call removeConditionValues, removeActionValues, reorderConditions or
 * reorderActions on MainApp, so its data for each row stays at matching indices.
 */
package editor.view;

import editor.MainApp;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.converter.DefaultStringConverter;

import org.brarefen.core.table.Action;
import org.brarefen.core.table.Condition;

public class ConditionsActionsEditorController {
	/**
	 * Clipboard format that carries only a dragged row index inside the actions table. Each row
	 * handler checks hasContent for its own format, so a drag started in the conditions table is
	 * ignored by action rows, and the reverse.
	 */
	private static final DataFormat SERIALIZED_MIME_TYPE_ACTION_EDITOR = new DataFormat(
            "application/x-java-serialized-object-action-editor");

	/**
	 * Condition-table counterpart of the action drag format. Its separate identifier keeps indices
	 * from one table from being applied to the other.
	 */
	private static final DataFormat SERIALIZED_MIME_TYPE_CONDITION_EDITOR = new DataFormat(
            "application/x-java-serialized-object-condition-editor");

    @FXML
    private Button actionAddButton;
    @FXML
    private TableColumn<Action, String> actionDataTypeCol;
    @FXML
    private Button actionDeleteButton;
    @FXML
    private TableColumn<Action, String> actionMethodNameCol;
    @FXML
    private TableColumn<Action, String> actionNameCol;
    @FXML
    private TableView<Action> actionsTable;
    /**
     * Choices offered by the comparator combo cells; the commit handler stores whichever string is
     * picked.
     */
    private final ObservableList<String> comparatorValues = FXCollections.observableArrayList("==", "!=", "GT", "GE", "LT", "LE");
    @FXML
    private Button conditionAddButton;
    @FXML
    private TableColumn<Condition, String> conditionComparatorCol;
    @FXML
    private TableColumn<Condition, String> conditionDataTypeCol;
    @FXML
    private Button conditionDeleteButton;
    @FXML
    private TableColumn<Condition, String> conditionMethodNameCol;
    @FXML
    private TableColumn<Condition, String> conditionNameCol;
    @FXML
    private TableView<Condition> conditionsTable;
    /**
     * Data type choices shared by the combo cells of both data type columns.
     */
    private final ObservableList<String> dataTypeValues = FXCollections.observableArrayList("boolean", "byte", "char", "double", "float","integer", "long","short", "string");

    /**
     * Null until setMainApp runs. The context menus, delete dialogs and drop handlers all
     * dereference it.
     */
    private MainApp mainApp;

    /**
     * Must follow initialize. The tables then display MainApp's own lists, so every later
     * getItems() change in this class edits those lists directly.
     */
    public void setMainApp(MainApp mainApp) {
        this.mainApp = mainApp;
        conditionsTable.setItems(mainApp.getConditions());
        actionsTable.setItems(mainApp.getActions());
        // The enabling of each delete button from its table's selection is left to MainApp.
        mainApp.disableButtonOnNullSelection(actionDeleteButton, actionsTable);
        mainApp.disableButtonOnNullSelection(conditionDeleteButton, conditionsTable);
        // Binds against the static MainApp.conditions and MainApp.actions lists. With zero items,
        // size 0 is less than 1 and the add button is disabled; with one or more items it is
        // enabled. A bound disable property can no longer be set directly.
        conditionAddButton.disableProperty().bind(Bindings.size(MainApp.conditions).lessThan(1));
    	actionAddButton.disableProperty().bind(Bindings.size(MainApp.actions).lessThan(1));
    }

    @FXML
    public void initialize() {
        // Initialize the conditions table with the columns.
    	conditionNameCol.setCellValueFactory((cellData) -> new SimpleStringProperty(cellData.getValue().getName()));
    	conditionMethodNameCol.setCellValueFactory((cellData) -> new SimpleStringProperty(cellData.getValue().getMethodName()));
    	conditionDataTypeCol.setCellValueFactory((cellData) -> new SimpleStringProperty(cellData.getValue().getDataType()));
    	conditionComparatorCol.setCellValueFactory((cellData) -> new SimpleStringProperty(cellData.getValue().getComparator()));
	
		// Initialize the actions table with the columns.
        actionNameCol.setCellValueFactory((cellData) -> new SimpleStringProperty(cellData.getValue().getName()));
    	actionMethodNameCol.setCellValueFactory((cellData) -> new SimpleStringProperty(cellData.getValue().getMethodName()));
    	actionDataTypeCol.setCellValueFactory((cellData) -> new SimpleStringProperty(cellData.getValue().getDataType()));
    	
    	// Without editable tables the text and combo cell factories below never enter edit mode.
    	conditionsTable.setEditable(true);
    	actionsTable.setEditable(true);
    	
    	conditionNameCol.setCellFactory(TextFieldTableCell.forTableColumn());
    	conditionNameCol.setOnEditCommit(
    	        new EventHandler<CellEditEvent<Condition, String>>() {
    	            @Override
    	            public void handle(CellEditEvent<Condition, String> t) {
    	                // Only surrounding whitespace is removed: "  Age  " is stored as "Age".
    	                // Inner spaces are allowed in names, unlike method names.
    	                String s = t.getNewValue().trim();
	                	Condition condition = t.getRowValue();
	                    condition.setName(s);
	                    conditionsTable.refresh();
    	            }
    	        }
    	);
    	
    	conditionMethodNameCol.setCellFactory(TextFieldTableCell.forTableColumn());
    	conditionMethodNameCol.setOnEditCommit(
    			new EventHandler<CellEditEvent<Condition, String>>() {
    	            @Override
    	            public void handle(CellEditEvent<Condition, String> t) {
    	                String s = t.getNewValue().trim();
    	                // The check runs after trimming, so " isValid " is stored as "isValid"
    	                // while "is Valid" is rejected. On rejection, refresh redraws the cell
    	                // from the unchanged Condition so the typed text disappears. The modal
    	                // error dialog then blocks until it is dismissed.
    	                if (s.contains(" ")){
		                	conditionsTable.refresh();
		                	Alert alert = new Alert(AlertType.ERROR);
		            		alert.setTitle("Error");
		            		alert.setHeaderText("Invalid Name");
		            		alert.setContentText("Method names should not contain any spaces.");
		            		((Stage)(alert.getDialogPane().getScene().getWindow())).getIcons().add(new Image("/images/YariLogo.png"));
		            		alert.showAndWait();
		            	}
    	                else {
    	                	Condition condition = t.getRowValue();
    	                    condition.setMethodName(s);
    	                    conditionsTable.refresh();
    	                }
    	            }
    	        }
    	);
    	
    	// The combo cell limits input to dataTypeValues; DefaultStringConverter passes the strings
    	// through unchanged.
    	conditionDataTypeCol.setCellFactory(ComboBoxTableCell.forTableColumn(new DefaultStringConverter(), dataTypeValues));
    	conditionDataTypeCol.setOnEditCommit(
    	        new EventHandler<CellEditEvent<Condition, String>>() {
    	            @Override
    	            public void handle(CellEditEvent<Condition, String> t) {
    	                // Values picked from the fixed list have no surrounding spaces, so trim
    	                // leaves them as they are.
    	                String s = t.getNewValue().trim();
	                	Condition condition = t.getRowValue();
	                    condition.setDataType(s);
	                    conditionsTable.refresh();
    	            }
    	        }
    	);
    	
    	// Same pattern as the data type column, using comparatorValues as the choices.
    	conditionComparatorCol.setCellFactory(ComboBoxTableCell.forTableColumn(new DefaultStringConverter(), comparatorValues));
    	conditionComparatorCol.setOnEditCommit(
    	        new EventHandler<CellEditEvent<Condition, String>>() {
    	            @Override
    	            public void handle(CellEditEvent<Condition, String> t) {
    	                String s = t.getNewValue().trim();
	                	Condition condition = t.getRowValue();
	                    condition.setComparator(s);
	                    conditionsTable.refresh();
    	            }
    	        }
    	);
    	
    	// Action name edits follow the condition name rule: trimmed, inner spaces kept.
    	actionNameCol.setCellFactory(TextFieldTableCell.forTableColumn());
    	actionNameCol.setOnEditCommit(
    			new EventHandler<CellEditEvent<Action, String>>() {
    	            @Override
    	            public void handle(CellEditEvent<Action, String> t) {
    	                String s = t.getNewValue().trim();
	                	Action action = t.getRowValue();
	                    action.setName(s);
	                    actionsTable.refresh();
    	            }
    	        }
    	);
    	
    	actionMethodNameCol.setCellFactory(TextFieldTableCell.forTableColumn());
    	actionMethodNameCol.setOnEditCommit(
    			new EventHandler<CellEditEvent<Action, String>>() {
    	            @Override
    	            public void handle(CellEditEvent<Action, String> t) {
    	                String s = t.getNewValue().trim();
    	                // Same space check as for condition method names. Here the setter is
    	                // setMethodname.
    	                if (s.contains(" ")){
		                	actionsTable.refresh();
		                	Alert alert = new Alert(AlertType.ERROR);
		            		alert.setTitle("Error");
		            		alert.setHeaderText("Invalid Name");
		            		alert.setContentText("Method names should not contain any spaces.");
		            		((Stage)(alert.getDialogPane().getScene().getWindow())).getIcons().add(new Image("/images/YariLogo.png"));
		            		alert.showAndWait();
		            	}
    	                else {
    	                	Action action = t.getRowValue();
    	                    action.setMethodname(s);
    	                    actionsTable.refresh();
    	                }
    	            }
    	        }
    	);
    	
    	// Shares dataTypeValues with the condition data type column, so both tables offer the same
    	// choices.
    	actionDataTypeCol.setCellFactory(ComboBoxTableCell.forTableColumn(new DefaultStringConverter(), dataTypeValues));
    	actionDataTypeCol.setOnEditCommit(
    	        new EventHandler<CellEditEvent<Action, String>>() {
    	            @Override
    	            public void handle(CellEditEvent<Action, String> t) {
    	                String s = t.getNewValue().trim();
	                	Action action = t.getRowValue();
	                    // The Action setter is spelled setDatatype.
	                    action.setDatatype(s);
	                    actionsTable.refresh();
    	            }
    	        }
    	);
    	
    	// Update Placeholders
    	conditionsTable.setPlaceholder(new Text("Add One or More Conditions"));
    	actionsTable.setPlaceholder(new Text("Add One or More Actions"));
    	
    	// These run after the column setup. Setting the row factory means every row the tables
    	// create from now on carries the drag handlers.
    	initConditionContextMenu();
    	initActionsContextMenu();
    	enableDragAndDrop();
    }
    
    /**
     * Each row built by a factory handles the full drag cycle. Detection starts a MOVE drag that
     * carries the row index and a snapshot image. Drag-over accepts only above a different row.
     * Enter and exit toggle the "drag" style class. Drop moves the item and informs MainApp.
     */
    private void enableDragAndDrop(){
    	conditionsTable.setRowFactory(tv -> {
            TableRow<Condition> row = new TableRow<>();
            row.setOnDragDetected(event -> {
                // Filler rows below the last item are empty and cannot start a drag.
                if (!row.isEmpty()) {
                    Integer index = row.getIndex();
                    Dragboard db = row.startDragAndDrop(TransferMode.MOVE);
                    db.setDragView(row.snapshot(null, null));
                    ClipboardContent cc = new ClipboardContent();
                    // Only the index travels on the dragboard, not the Condition itself. The drop
                    // handler removes the item at this index, so it relies on the list being
                    // unchanged during the drag.
                    cc.put(SERIALIZED_MIME_TYPE_CONDITION_EDITOR, index);
                    db.setContent(cc);
                    event.consume();
                }
            });
            
            row.setOnDragOver(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE_CONDITION_EDITOR)) {
                    // Dropping a row on itself is refused. Every other row, including empty filler
                    // rows, accepts. Where no transfer mode is accepted, the dropped handler does
                    // not fire.
                    if (row.getIndex() != ((Integer)db.getContent(SERIALIZED_MIME_TYPE_CONDITION_EDITOR)).intValue()) {
                        event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                        event.consume();
                    }
                }
            });
            
            row.setOnDragEntered(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE_CONDITION_EDITOR)) {
                  // The style class is added while the pointer is over the row and removed on
                  // exit, so only the current target carries it.
                  row.getStyleClass().add("drag");
                  event.consume();
                }
            });
            row.setOnDragExited(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE_CONDITION_EDITOR)) {
                	row.getStyleClass().remove("drag");
                	event.consume();
                }
            });
            row.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE_CONDITION_EDITOR)) {
                    // The dragged item is removed first, and the insert position is then taken
                    // against the shortened list. Example: in A,B,C,D, drag A from index 0 onto a
                    // row whose index is 2. Removal leaves B,C,D, and inserting at 2 gives
                    // B,C,A,D.
                    int draggedIndex = (Integer) db.getContent(SERIALIZED_MIME_TYPE_CONDITION_EDITOR);
                    Condition draggedRow = conditionsTable.getItems().remove(draggedIndex);
                    int dropIndex ; 

                    // A drop on an empty filler row appends. Example: drag B out of A,B,C, leaving
                    // A,C; size 2 becomes dropIndex, giving A,C,B.
                    if (row.isEmpty()) {
                        dropIndex = conditionsTable.getItems().size() ;
                    } else {
                        dropIndex = row.getIndex();
                    }

                    conditionsTable.getItems().add(dropIndex, draggedRow);
                    event.setDropCompleted(true);
                    // Selection follows the moved item to its new position.
                    conditionsTable.getSelectionModel().select(dropIndex);
                    // MainApp receives the old and new index after the table list has already been
                    // reordered, so it can move its data for that row to match.
                    mainApp.reorderConditions(draggedIndex, dropIndex);
                    event.consume();
                }
            });
            return row;
        });
    	
    	// Same drag cycle for actions, using the action format so the two tables never exchange
    	// rows.
    	actionsTable.setRowFactory(tv -> {
            TableRow<Action> row = new TableRow<>();
            row.setOnDragDetected(event -> {
                if (!row.isEmpty()) {
                    Integer index = row.getIndex();
                    Dragboard db = row.startDragAndDrop(TransferMode.MOVE);
                    db.setDragView(row.snapshot(null, null));
                    ClipboardContent cc = new ClipboardContent();
                    cc.put(SERIALIZED_MIME_TYPE_ACTION_EDITOR, index);
                    db.setContent(cc);
                    event.consume();
                }
            });
            
            row.setOnDragOver(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE_ACTION_EDITOR)) {
                    if (row.getIndex() != ((Integer)db.getContent(SERIALIZED_MIME_TYPE_ACTION_EDITOR)).intValue()) {
                        event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                        event.consume();
                    }
                }
            });
            
            row.setOnDragEntered(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE_ACTION_EDITOR)) {
                  row.getStyleClass().add("drag");
                  event.consume();
                }
            });
            row.setOnDragExited(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE_ACTION_EDITOR)) {
                	row.getStyleClass().remove("drag");
                	event.consume();
                }
            });
            row.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE_ACTION_EDITOR)) {
                    int draggedIndex = (Integer) db.getContent(SERIALIZED_MIME_TYPE_ACTION_EDITOR);
                    Action draggedRow = actionsTable.getItems().remove(draggedIndex);
                    int dropIndex ; 

                    if (row.isEmpty()) {
                        dropIndex = actionsTable.getItems().size() ;
                    } else {
                        dropIndex = row.getIndex();
                    }

                    actionsTable.getItems().add(dropIndex, draggedRow);
                    event.setDropCompleted(true);
                    actionsTable.getSelectionModel().select(dropIndex);
                    mainApp.reorderActions(draggedIndex, dropIndex);
                    event.consume();
                }
            });
            return row;
        });
    }

    // Event Handler
    @FXML
    private void handleAddAction() {
    	// Every field starts as "UNDEFINED", so the new row shows text that can be edited. Adding
    	// to MainApp's list makes it appear at the end of the table.
    	Action act = new Action();
		act.setDatatype("UNDEFINED");
		act.setMethodname("UNDEFINED");
		act.setName("UNDEFINED");
		mainApp.getActions().add(act);
    }

    @FXML
    private void handleAddCondition() {
    	// "UNDEFINED" is in neither combo list, so those cells show it until the user picks a
    	// value.
    	Condition c = new Condition();
    	c.setComparator("UNDEFINED");
    	c.setDataType("UNDEFINED");
    	c.setMethodName("UNDEFINED");
    	c.setName("UNDEFINED");
		mainApp.getConditions().add(c);
    }

    @FXML
    private void handleDeleteAction() {
    	// Read before the dialog opens. It is -1 when nothing is selected.
    	int selectedIndex = actionsTable.getSelectionModel().getSelectedIndex();
		Alert alert = new Alert(AlertType.CONFIRMATION);
		alert.setTitle("Delete Action Conformation");
		alert.setHeaderText("Delete Action");
		alert.setContentText("Are you sure you want to delete the selected action?");
		((Stage)(alert.getDialogPane().getScene().getWindow())).getIcons().add(mainApp.logo);
		Optional<ButtonType> result = alert.showAndWait();
		// Removal happens only on OK and when the index lies from 0 to size minus 1, so confirming
		// with nothing selected (index -1) changes nothing. The table row goes first, then MainApp
		// drops its values at the same index.
		if ((result.get() == ButtonType.OK) & ((selectedIndex >= 0) & (selectedIndex < actionsTable.getItems().size()))) {
			actionsTable.getItems().remove(selectedIndex);
			mainApp.removeActionValues(selectedIndex);
		}
    }

    @FXML
    private void handleDeleteCondition() {
    	// Same flow as action deletion: the index is captured first, then confirmed, range-checked
    	// and removed from both places.
    	int selectedIndex = conditionsTable.getSelectionModel().getSelectedIndex();
		Alert alert = new Alert(AlertType.CONFIRMATION);
		alert.setTitle("Delete Condition Conformation");
		alert.setHeaderText("Delete Condition");
		alert.setContentText("Are you sure you want to delete the selected condition?");
		((Stage)(alert.getDialogPane().getScene().getWindow())).getIcons().add(mainApp.logo);
		Optional<ButtonType> result = alert.showAndWait();
		if ((result.get() == ButtonType.OK) & ((selectedIndex >= 0) & (selectedIndex < conditionsTable.getItems().size()))) {
			conditionsTable.getItems().remove(selectedIndex);
			mainApp.removeConditionValues(selectedIndex);
		}
    }
    
    /**
     * Builds a two-item menu for the actions table. It opens on any secondary-button click at the
     * pointer's screen position, owned by MainApp's primary stage, so it works only after
     * setMainApp.
     */
    private void initActionsContextMenu() {
    	//Initialize a Context Menu
		final ContextMenu cm = new ContextMenu();
		MenuItem addRowItem = new MenuItem("Add Action");
		addRowItem.setId("addActionCM");
		addRowItem.setOnAction(new EventHandler<ActionEvent>(){
	        @Override
	        public void handle(ActionEvent e){
	        	// Reuses the toolbar handler, so the menu and the button add identical rows.
	        	handleAddAction();
	        }
		});
		MenuItem deleteRowItem = new MenuItem("Delete Action");
		deleteRowItem.setId("deleteActionCM");
		deleteRowItem.setOnAction(new EventHandler<ActionEvent>(){
	        @Override
	        public void handle(ActionEvent e){
	        	// Runs the same confirmation and range check as the delete button.
	        	handleDeleteAction();
	        }
		});        
		cm.getItems().addAll(addRowItem, deleteRowItem);
		
		actionsTable.addEventHandler(MouseEvent.MOUSE_CLICKED,new EventHandler<MouseEvent>(){
	        @Override
	        public void handle(MouseEvent e){
	        	if (e.getButton()==MouseButton.SECONDARY){
	        		cm.show(mainApp.getPrimaryStage(), e.getScreenX(), e.getScreenY());
	        	}
	        }
		});
		
        //Disable Delete Action button when nothing is selected
    	deleteRowItem.setDisable(true);
    	// The item starts disabled because nothing is selected at first. The listener then enables
    	// it exactly while a row is selected.
    	actionsTable.getSelectionModel().selectedItemProperty().addListener(
			(obs, oldSelection, newSelection) -> {
		        deleteRowItem.setDisable(newSelection == null);
		    }
		);
    	
        //Disable Add Action button if No Actions Available
    	addRowItem.disableProperty().bind(Bindings.size(MainApp.actions).lessThan(1));
    }
    
    /**
     * Mirror of the actions menu for the conditions table, with the same selection-driven delete
     * item and size-bound add item.
     */
    private void initConditionContextMenu() {
    	final ContextMenu cm = new ContextMenu();
		MenuItem addRowItem = new MenuItem("Add Condition");
		addRowItem.setId("addConditionCM");
		addRowItem.setOnAction(new EventHandler<ActionEvent>(){
	        @Override
	        public void handle(ActionEvent e){
	        	handleAddCondition();
	        }
		});
		MenuItem deleteRowItem = new MenuItem("Delete Condition");
		deleteRowItem.setId("deleteConditionCM");
		deleteRowItem.setOnAction(new EventHandler<ActionEvent>(){
	        @Override
	        public void handle(ActionEvent e){
	        	handleDeleteCondition();
	        }
		});
		cm.getItems().addAll(addRowItem, deleteRowItem);
		
		conditionsTable.addEventHandler(MouseEvent.MOUSE_CLICKED,new EventHandler<MouseEvent>(){
	        @Override
	        public void handle(MouseEvent e){
	        	if (e.getButton()==MouseButton.SECONDARY){
	        		// mainApp is dereferenced here, so a right-click before setMainApp would fail.
	        		cm.show(mainApp.getPrimaryStage(), e.getScreenX(), e.getScreenY());
	        	}
	        }
		});
		
        //Disable Delete Condition button when nothing is selected
    	deleteRowItem.setDisable(true);
    	conditionsTable.getSelectionModel().selectedItemProperty().addListener(
			(obs, oldSelection, newSelection) -> {
		        // Null means the selection was cleared, for example after the selected row was
		        // deleted, so the delete item is disabled again.
		        deleteRowItem.setDisable(newSelection == null);
		    }
		);
    	
        //Disable Add Condition button if No Conditions Available
    	addRowItem.disableProperty().bind(Bindings.size(MainApp.conditions).lessThan(1));
    }
}
