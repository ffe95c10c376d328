import com.obmerex.cte.base.CTEOperation;
import com.obmerex.cte.base.Settings;
import com.obmerex.ctp.operations.opsteps.GenTransactionNumber;

import java.util.Locale;

/**
 * Does the operation engine's part for GenTransactionNumber: fills the step's params, gives it an
 * operation and runs it twice, then runs a step that has no tranNumFieldName.
 */
public class GenTransactionNumberExample {
	public static void main(String[] args) throws Exception {
		GenTransactionNumber step = new GenTransactionNumber();
		step.getParams().setValueAt("tranNumFieldName", "tranNum");
		step.getParams().setValueAt("padChar", "0");
		step.getParams().setValueAt("fixLength", "8");

		CTEOperation operation = new CTEOperation();
		// The engine keeps the operation's language in the field that the settings name.
		operation.setValueAt((String) Settings.getSettings().getValueAt("CTPKey.international"),
				Locale.getDefault().toString());

		for (int i = 0; i < 2; i++) {
			int result = step.execute(operation);
			System.out.println("execute returned " + result + ", tranNum=" + operation.getValueAt("tranNum"));
		}
		int result = new GenTransactionNumber().execute(operation);
		System.out.println("without tranNumFieldName, execute returned " + result + ", CTEException="
				+ operation.getValueAt("CTEException").getClass().getName());
	}
}
