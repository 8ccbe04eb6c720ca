/*
 * Bottom-anchored dialog, half the screen tall, that shows car types passed in the fragment
 * arguments under "list", as maps with "id" and "car" keys. Tapping a row copies the two shown
 * texts into a new map, passes it to the optional DialogInterface and dismisses. The dialog does
 * no loading of its own; the caller must supply the whole list up front.
 */
package com.cynetra.chetubang.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cynetra.chetubang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomCarTypeDialog extends DialogFragment {

	static CustomCarTypeDialog dialog = null;

	private DialogInterface dialogInterface;
	private List<HashMap<String, String>> newlist = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置 Dialog 显示样式
		setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_cartype, null);

		ListView listview = (ListView) view.findViewById(R.id.listview);
		// Any list the field already holds is emptied before the field is pointed at the list from
		// the arguments.
		if (newlist != null && newlist.size() > 0) {
			newlist.clear();
		}
		// Arguments with a "list" entry must be set before the view is created. The cast to a list
		// of maps is unchecked.
		newlist = (List<HashMap<String, String>>) getArguments().getSerializable("list");

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), newlist, R.layout.list_item_car_type, new String[] { "id", "car" }, new int[] { R.id.id, R.id.car });

		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView idTxt = (TextView) view.findViewById(R.id.id);
				TextView carTxt = (TextView) view.findViewById(R.id.car);

				// A new map is built from the displayed texts, so the receiver does not get the
				// row's own entry from newlist.
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("id", idTxt.getText() + "");
				map.put("car", carTxt.getText() + "");
				if (dialogInterface != null) {
					dialogInterface.itemOnClick(map);
				}
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getDialog().getWindow();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		// The window is the full screen width and half the screen height, the same sizing as the
		// insurance dialog.
		window.setLayout(dm.widthPixels, dm.heightPixels / 2); // 设置dialog宽度
		window.setWindowAnimations(R.style.Animation_Dialog_Bottom); // 添加动画
		// Only outside taps are blocked here; picking a row dismisses the dialog explicitly.
		getDialog().setCanceledOnTouchOutside(false);
	}

	public void setDialogInterface(DialogInterface dialogInterface) {
		this.dialogInterface = dialogInterface;
	}

	public interface DialogInterface {
		void itemOnClick(HashMap<String, String> map);
	}

}
