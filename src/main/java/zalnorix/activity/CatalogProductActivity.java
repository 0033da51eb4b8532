/*
 * Lists catalog products, either all of them or those in one category, and opens a detail screen
 * for a tapped product. onCreate fetches the catalog JSON from the products URL, builds sorted
 * name-and-icon rows, and keeps the catalog object in cat for later lookups. The click handler
 * finds the product by name in cat. It then pushes ProductDetailActivity onto the catalog stack
 * with the product's name, description, id and icon path hash.
 */
package zalnorix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.NetProcess;
import zalnorix.bll.Work_Json;
import zalnorix.bll.catalog.MyAdapter;
import zalnorix.bll.catalog.RowItem;
import zalnorix.lancher.activity.ActivityStackCatalog;
import zalnorix.lancher.activity.BaseChildActivity;
import zalnorix.medical.views.R;

public class CatalogProductActivity extends BaseChildActivity
{

	ListView listview;
	String str;
	String desc = "", id = "", id_category = "", name_category = "";
	JSONObject cat = null;
	// stays empty when the catalog has no products
	ArrayList<RowItem> rowItems = new ArrayList<RowItem>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lancher_products_list);

		str = "";

		// get Category ID
		Bundle extras = getIntent().getExtras();
		// CategoryID must be set because it is compared below; the value "all" selects every
		// product.
		id_category = extras.getString("CategoryID");
		name_category = extras.getString("name_category");
		setTitle(name_category);
		Log.e("ID category", id_category);

		if (id_category.equals("all"))
		{
			try
			{
				// A JSON error is only logged, and the rows built so far are kept.
				cat = Work_Json.get_json(NetProcess.getInstance(getParent()).getProductsUrl().toString()).getJSONObject("catalog");
				JSONArray jArray = cat.getJSONArray("products");
				rowItems = new ArrayList<RowItem>();

				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jsonObject = jArray.getJSONObject(i);
					RowItem item = new RowItem(jsonObject.getString("name"), jsonObject.getString("icon"));
					rowItems.add(item);
				}
			}
			catch (JSONException e1)
			{
				Log.e("Json", "You have some problem with json working");
			}
		}
		else
			// else its category
		{
			try
			{
				cat = Work_Json.get_json(NetProcess.getInstance(getParent()).getProductsUrl().toString()).getJSONObject("catalog");
				JSONArray jArray = cat.getJSONArray("products");

				rowItems = new ArrayList<RowItem>();

				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jsonObject = jArray.getJSONObject(i);
					JSONArray jArrayCategories = jsonObject.getJSONArray("categories");
					// A product is added once for each time the category id appears in its list,
					// so a repeated id gives duplicate rows.
					for (int j = 0; j < jArrayCategories.length(); j++)
					{
						if (jArrayCategories.getString(j).equals(id_category))
						{
							RowItem item = new RowItem(jsonObject.getString("name"), jsonObject.getString("icon"));
							rowItems.add(item);
						}
					}

				}
			}
			catch (JSONException e1)
			{
				Log.e("Json", "You have some problem with json working");

			}
		}

		// Sorting names of products
		Collections.sort(rowItems);

		listview = (ListView) findViewById(R.id.list_product);
		listview.setFastScrollEnabled(true);

		MyAdapter adapter = new MyAdapter(getParent(), rowItems);
		listview.setAdapter(adapter);

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Start ProductActivity
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
			{

				// The row carries only the title, so the product is looked up again by name. The
				// last product with a matching name wins. With no match, the intent carries the
				// desc and id left from an earlier tap, because these are fields.
				RowItem item = (RowItem) parent.getItemAtPosition(position);
				String prod_name = item.getTitle();
				String path = "";
				int iconHash = 0;
				try
				{
					JSONArray jArray = cat.getJSONArray("products");

					for (int i = 0; i < jArray.length(); i++)
					{
						JSONObject jsonObject = jArray.getJSONObject(i);
						// The comparison is against the trimmed title.
						if (jsonObject.get("name").equals(prod_name.trim()))
						{
							path = jsonObject.getString("icon");
							// Only the hashCode of the icon path is passed, not the path itself.
							iconHash = path.hashCode();
							desc = jsonObject.getString("description");
							id = jsonObject.getString("id");
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				Intent intent = new Intent(CatalogProductActivity.this, ProductDetailActivity.class);
				intent.putExtra("prod_name", prod_name);
				intent.putExtra("desc", desc);
				intent.putExtra("prod_id", id);

				Log.e("HTTP_product", desc);

				intent.putExtra("icon", iconHash);
				// A random number serves as the stack key, so each pushed detail screen gets its
				// own id.
				String activityID = String.valueOf(Math.abs(new Random().nextInt()));
				((ActivityStackCatalog) getParent()).push(activityID, intent);

			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the adapter set in onCreate, where listview is assigned.
		if (listview.getAdapter() != null)
		{
			((MyAdapter) listview.getAdapter()).destroy();
		}
	}

}
