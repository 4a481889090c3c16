package org.brarefen.core;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

import org.brarefen.api.Rule;
import org.brarefen.core.table.Action;
import org.brarefen.core.table.Condition;
import org.brarefen.core.table.DecisionTable;
import org.brarefen.core.table.Row;

/**
 * Base of a decision-table rule. A subclass holds the public condition methods, each taking the
 * Context, and the public action methods, each taking the Context and the action's value, that
 * the table's XML names.
 */
public abstract class BasicRule implements Rule {

    private final DecisionTable decisionTable;

    /**
     * The methods of the table's conditions and actions, in column order, found once when the
     * table is loaded.
     */
    private final List<Method> conditionMethods = new ArrayList<Method>();
    private final List<Method> actionMethods = new ArrayList<Method>();

    /**
     * Reads the table, checks it against this rule class and converts its rows.
     * @throws YariException if the table fails any of these steps
     */
    public BasicRule(String xmlPath) throws YariException {
        decisionTable = readDecisionTable(xmlPath);
        TableValidator.checkMethods(this);
        decisionTable.convertRowData();
        for (Condition condition : decisionTable.getConditions()) {
            conditionMethods.add(findConditionMethodByName(condition.getMethodName()).getMethod());
        }
        for (Action action : decisionTable.getActions()) {
            actionMethods.add(findActionMethodByName(action.getMethodName()).getMethod());
        }
    }

    /**
     * Validates the XML file against the schema and reads it into a DecisionTable.
     * @throws YariException if the file is invalid or cannot be read
     */
    public static DecisionTable readDecisionTable(String xmlPath) throws YariException {
        new TableValidator().validateXML(xmlPath);
        // The pure Java provider calls the constructors, so the field initialisers run.
        XStream xstream = new XStream(new PureJavaReflectionProvider());
        xstream.processAnnotations(DecisionTable.class);
        xstream.allowTypes(new Class[] {DecisionTable.class, Condition.class, Action.class, Row.class});
        try {
            return (DecisionTable) xstream.fromXML(new File(xmlPath));
        } catch (XStreamException ex) {
            throw new YariException(ex);
        }
    }

    @Override
    public String getName() {
        return decisionTable.getTableName();
    }

    public DecisionTable getDecisionTable() {
        return decisionTable;
    }

    /**
     * @return the public method of this name that takes a Context, or null if there is none
     */
    public ConditionMethod findConditionMethodByName(String name) {
        try {
            return new ConditionMethod(getClass().getMethod(name, Context.class));
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }

    /**
     * @return the public method of this name that takes a Context and the action's value, or
     *         null if there is none
     */
    public ActionMethod findActionMethodByName(String name) {
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 2
                    && method.getParameterTypes()[0] == Context.class) {
                return new ActionMethod(method);
            }
        }
        return null;
    }

    @Override
    public boolean evaluate(Context context) throws ReflectiveOperationException {
        for (Row row : decisionTable.getRowData()) {
            if (holds(row, context)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Set<ExecuteMethod> getExecuteMethods() throws ReflectiveOperationException {
        return Collections.singleton(new ExecuteMethod(getClass().getMethod("execute", Context.class)));
    }

    /**
     * Runs every action of each row whose conditions hold, with that row's action values.
     * Whatever an action method throws is thrown on as itself.
     */
    public void execute(Context context) throws Throwable {
        for (Row row : decisionTable.getRowData()) {
            if (holds(row, context)) {
                for (int column = 0; column < actionMethods.size(); column++) {
                    try {
                        actionMethods.get(column).invoke(this, context, row.getConvertedActionValues().get(column));
                    } catch (InvocationTargetException ex) {
                        throw ex.getTargetException();
                    }
                }
            }
        }
    }

    private boolean holds(Row row, Context context) throws ReflectiveOperationException {
        List<Condition> conditions = decisionTable.getConditions();
        for (int column = 0; column < conditionMethods.size(); column++) {
            Object result = conditionMethods.get(column).invoke(this, context);
            if (!compare(result, conditions.get(column).getComparator(), row.getConvertedValues().get(column))) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static boolean compare(Object result, String comparator, Object value) {
        if ("==".equals(comparator)) {
            return Objects.equals(result, value);
        } else if ("!=".equals(comparator)) {
            return !Objects.equals(result, value);
        }
        int order = ((Comparable<Object>) result).compareTo(value);
        switch (comparator) {
        case "GT":
            return order > 0;
        case "GE":
            return order >= 0;
        case "LT":
            return order < 0;
        case "LE":
            return order <= 0;
        default:
            throw new IllegalArgumentException("Unknown comparator '" + comparator + "'.");
        }
    }
}
