// Stand-in for the carriers' payment screens (a billing service): always unpaid,
// in the form that each of the Telecom, Unicom and Mokou contracts reads.
package carrier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(1, new Intent().putExtra("resultCode", 1).putExtra("result", 1)
				.putExtra("errorstr", "未支付"));
		finish();
	}
}
