/*
 * Shows a fixed list of car brands, each with a logo and a name, and opens the models screen for
 * the tapped brand. onCreate fills marciAuto before wrapping it in MyAdapter. Both the adapter and
 * onListItemClick then index that same list by position, so the order of the list is the order of
 * the rows. Three buttons build dial, SMS and Facebook intents. The action bar offers Up and an
 * exit prompt that closes the whole task.
 */
package com.tornefen.magazinpieseauto;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListaMarciActivity extends ListActivity {

	/**
	 * Backing list shared by MyAdapter and onListItemClick. It is filled once in onCreate and not
	 * changed afterwards, so a row position maps straight to an entry.
	 */
	private List<MarcaAuto> marciAuto = new ArrayList<MarcaAuto>();

	private Button btnCall;
	private Button btnSms;
	private Button btnFb;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_marci);
		// Shows the Up arrow; pressing it arrives in onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Must run before the adapter is built, because MyAdapter hands this same list to
		// ArrayAdapter and the list's size sets the number of rows.
		populeazaListaMarciAuto();
		setListAdapter(new MyAdapter());

		btnFb = (Button) findViewById(R.id.btnFb);
		btnCall = (Button) findViewById(R.id.btnCall);
		btnSms = (Button) findViewById(R.id.btnSms);

		btnFb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The application context is only used to query the package manager inside
				// getOpenFacebookIntent; the activity itself starts the returned intent.
				startActivity(getOpenFacebookIntent(getApplicationContext()));
				
			}
		});
		
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:0700000000"));
				startActivity(intent);				
			}
		});
		
		btnSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri sms_uri = Uri.parse("smsto:+0700000000");
				// ACTION_SENDTO with an smsto: URI opens a messaging app with the recipient
				// already set.
				Intent sms_intent = new Intent(android.content.Intent.ACTION_SENDTO, sms_uri);
				startActivity(sms_intent);
			}
		});
	}

	/**
	 * Chooses between the app's deep link and the web page. getPackageInfo throws
	 * NameNotFoundException when the package is not installed, and the catch turns that, or any
	 * other exception, into the browser fallback. The method is static and keeps no state.
	 */
	public static Intent getOpenFacebookIntent(Context context) {
		Intent intent;
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000")); //Trys to make intent with FB's URI
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page")); //catches and opens a url to the desired page
		}
		return intent;
	}

	/**
	 * Builds the brand catalogue in the order it is displayed. Each entry pairs the shown name, a
	 * logo drawable and a numeric id that onListItemClick forwards to the models screen. Adding a
	 * brand takes one constructor call and one add here, and its place in this sequence becomes
	 * its row position.
	 */
	private void populeazaListaMarciAuto() {

		MarcaAuto l_marca_auto_alfa_romeo = new MarcaAuto("ALFA ROMEO",
				R.drawable.marca_alfa_romeo, 502);
		this.marciAuto.add(l_marca_auto_alfa_romeo);
		MarcaAuto l_marca_auto_audi = new MarcaAuto("AUDI",
				R.drawable.marca_audi, 504);
		this.marciAuto.add(l_marca_auto_audi);
		MarcaAuto l_marca_auto_bmw = new MarcaAuto("BMW",
				R.drawable.marca_bmw, 511);
		this.marciAuto.add(l_marca_auto_bmw);
		MarcaAuto l_marca_auto_chevrolet = new MarcaAuto("CHEVROLET",
				R.drawable.marca_chevrolet, 602);
		this.marciAuto.add(l_marca_auto_chevrolet);
		MarcaAuto l_marca_auto_chrysler = new MarcaAuto("CHRYSLER",
				R.drawable.marca_chrysler, 513);
		this.marciAuto.add(l_marca_auto_chrysler);
		MarcaAuto l_marca_auto_citroen = new MarcaAuto("CITROEN",
				R.drawable.marca_citroen, 514);
		this.marciAuto.add(l_marca_auto_citroen);
		MarcaAuto l_marca_auto_dacia = new MarcaAuto("DACIA",
				R.drawable.marca_dacia, 603);
		this.marciAuto.add(l_marca_auto_dacia);
		MarcaAuto l_marca_auto_daewoo = new MarcaAuto("DAEWOO",
				R.drawable.marca_daewoo, 649);
		this.marciAuto.add(l_marca_auto_daewoo);
		MarcaAuto l_marca_auto_daihatsu = new MarcaAuto("DAIHATSU",
				R.drawable.marca_daihatsu, 517);
		this.marciAuto.add(l_marca_auto_daihatsu);
		MarcaAuto l_marca_auto_dodge = new MarcaAuto("DODGE",
				R.drawable.marca_dodge, 521);
		this.marciAuto.add(l_marca_auto_dodge);
		MarcaAuto l_marca_auto_fiat = new MarcaAuto("FIAT",
				R.drawable.marca_fiat, 524);
		this.marciAuto.add(l_marca_auto_fiat);
		MarcaAuto l_marca_auto_ford = new MarcaAuto("FORD",
				R.drawable.marca_ford, 525);
		this.marciAuto.add(l_marca_auto_ford);
		MarcaAuto l_marca_auto_honda = new MarcaAuto("HONDA",
				R.drawable.marca_honda, 533);
		this.marciAuto.add(l_marca_auto_honda);
		MarcaAuto l_marca_auto_hyundai = new MarcaAuto("HYUNDAI",
				R.drawable.marca_hyundai, 647);
		this.marciAuto.add(l_marca_auto_hyundai);
		MarcaAuto l_marca_auto_infiniti = new MarcaAuto("INFINITI",
				R.drawable.marca_infiniti, 1234);
		this.marciAuto.add(l_marca_auto_infiniti);
		MarcaAuto l_marca_auto_isuzu = new MarcaAuto("ISUZU",
				R.drawable.marca_isuzu, 538);
		this.marciAuto.add(l_marca_auto_isuzu);
		MarcaAuto l_marca_auto_iveco = new MarcaAuto("IVECO",
				R.drawable.marca_iveco, 539);
		this.marciAuto.add(l_marca_auto_iveco);
		MarcaAuto l_marca_auto_jaguar = new MarcaAuto("JAGUAR",
				R.drawable.marca_jaguar, 540);
		this.marciAuto.add(l_marca_auto_jaguar);
		MarcaAuto l_marca_auto_jeep = new MarcaAuto("JEEP",
				R.drawable.marca_jeep, 910);
		this.marciAuto.add(l_marca_auto_jeep);
		MarcaAuto l_marca_auto_kia = new MarcaAuto("KIA",
				R.drawable.marca_kia, 648);
		this.marciAuto.add(l_marca_auto_kia);
		MarcaAuto l_marca_auto_lada = new MarcaAuto("LADA",
				R.drawable.marca_lada, 545);
		this.marciAuto.add(l_marca_auto_lada);
		MarcaAuto l_marca_auto_land_rover = new MarcaAuto("LAND ROVER",
				R.drawable.marca_land_rover, 1292);
		this.marciAuto.add(l_marca_auto_land_rover);
		MarcaAuto l_marca_auto_lexus = new MarcaAuto("LEXUS",
				R.drawable.marca_lexus, 874);
		this.marciAuto.add(l_marca_auto_lexus);
		MarcaAuto l_marca_auto_man = new MarcaAuto("MAN",
				R.drawable.marca_man, 551);
		this.marciAuto.add(l_marca_auto_man);
		MarcaAuto l_marca_auto_mazda = new MarcaAuto("MAZDA",
				R.drawable.marca_mazda, 552);
		this.marciAuto.add(l_marca_auto_mazda);
		MarcaAuto l_marca_auto_mercedes_benz = new MarcaAuto("MERCEDES-BENZ",
				R.drawable.marca_mercedes_benz, 553);
		this.marciAuto.add(l_marca_auto_mercedes_benz);
		MarcaAuto l_marca_auto_mini = new MarcaAuto("MINI",
				R.drawable.marca_mini, 1231);
		this.marciAuto.add(l_marca_auto_mini);
		MarcaAuto l_marca_auto_mitsubishi = new MarcaAuto("MITSUBISHI",
				R.drawable.marca_mitsubishi, 555);
		this.marciAuto.add(l_marca_auto_mitsubishi);
		MarcaAuto l_marca_auto_nissan = new MarcaAuto("NISSAN",
				R.drawable.marca_nissan, 558);
		this.marciAuto.add(l_marca_auto_nissan);
		MarcaAuto l_marca_auto_opel = new MarcaAuto("OPEL",
				R.drawable.marca_opel, 561);
		this.marciAuto.add(l_marca_auto_opel);
		MarcaAuto l_marca_auto_peugeot = new MarcaAuto("PEUGEOT",
				R.drawable.marca_peugeot, 563);
		this.marciAuto.add(l_marca_auto_peugeot);
		MarcaAuto l_marca_auto_porsche = new MarcaAuto("PORSCHE",
				R.drawable.marca_porsche, 565);
		this.marciAuto.add(l_marca_auto_porsche);
		MarcaAuto l_marca_auto_renault = new MarcaAuto("RENAULT",
				R.drawable.marca_renault, 566);
		this.marciAuto.add(l_marca_auto_renault);
		MarcaAuto l_marca_auto_rover = new MarcaAuto("ROVER",
				R.drawable.marca_rover, 568);
		this.marciAuto.add(l_marca_auto_rover);
		MarcaAuto l_marca_auto_saab = new MarcaAuto("SAAB",
				R.drawable.marca_saab, 569);
		this.marciAuto.add(l_marca_auto_saab);
		MarcaAuto l_marca_auto_seat = new MarcaAuto("SEAT",
				R.drawable.marca_seat, 573);
		this.marciAuto.add(l_marca_auto_seat);
		MarcaAuto l_marca_auto_skoda = new MarcaAuto("SKODA",
				R.drawable.marca_skoda, 575);
		this.marciAuto.add(l_marca_auto_skoda);		
		MarcaAuto l_marca_auto_smart = new MarcaAuto("SMART",
				R.drawable.marca_smart, 1149);
		this.marciAuto.add(l_marca_auto_smart);	
		MarcaAuto l_marca_auto_sangyong = new MarcaAuto("SSANGYONG",
				R.drawable.marca_sangyong, 639);
		this.marciAuto.add(l_marca_auto_sangyong);		
		MarcaAuto l_marca_auto_subaru = new MarcaAuto("SUBARU",
				R.drawable.marca_subaru, 576);
		this.marciAuto.add(l_marca_auto_subaru);
		MarcaAuto l_marca_auto_suzuki = new MarcaAuto("SUZUKI",
				R.drawable.marca_suzuki, 577);
		this.marciAuto.add(l_marca_auto_suzuki);
		MarcaAuto l_marca_auto_toyota = new MarcaAuto("TOYOTA",
				R.drawable.marca_toyota, 579);
		this.marciAuto.add(l_marca_auto_toyota);
		MarcaAuto l_marca_auto_vauxhall = new MarcaAuto("VAUXHALL",
				R.drawable.marca_vauxhall, 583);
		this.marciAuto.add(l_marca_auto_vauxhall);
		MarcaAuto l_marca_auto_volvo = new MarcaAuto("VOLVO",
				R.drawable.marca_volvo, 586);
		this.marciAuto.add(l_marca_auto_volvo);
		MarcaAuto l_marca_auto_volkswagen = new MarcaAuto("VOLKSWAGEN",
				R.drawable.marca_volkswagen, 587);
		this.marciAuto.add(l_marca_auto_volkswagen);
		
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu visible.
		getMenuInflater().inflate(R.menu.menu_lista_marci, menu);
		return true;
	}

	/**
	 * Gives actionBar functions.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The checks are independent ifs, so after any branch runs, control still reaches the
		// superclass call at the end, whose result is returned.
		int id = item.getItemId();

		// Respond to the action bar's Up/Home button
		if (id == android.R.id.home) {
			// Up closes this screen and returns to whatever started it.
			finish();
		}

		if (id == R.id.inchide_aplicatie) {

			// Not cancelable, so back or an outside tap cannot dismiss the dialog; the user must
			// choose DA or NU.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
					.setMessage("Vrei sa iesi din aplicatie?")
					.setCancelable(false)
					.setPositiveButton("DA", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface, int i) {
							// finishAffinity finishes this activity and those below it in the task
							// that share its affinity, which closes the app's screens together.
							finishAffinity();
						}
					})
					.setNegativeButton("NU", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
						}
					});

			AlertDialog alertDialog = alertBuilder.create();
			alertDialog.show();

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// position indexes marciAuto directly. This works because the adapter shows the list in
		// the same order.
		MarcaAuto marcaAutoClick = marciAuto.get(position);

		Intent intent = new Intent(this, ListaModeleActivity.class);
		// Both values are sent as strings, the id through "" + int concatenation, and
		// ListaModeleActivity reads them with getString, so a change of type here must be matched
		// there. For example, tapping AUDI sends "504" and "AUDI".
		intent.putExtra("id_marca", ""+marcaAutoClick.getIdMarca());
		intent.putExtra("nume_marca", ""+marcaAutoClick.getNumeMarca());
		startActivity(intent);
	}

	// trebuie sa ne definim propriul adapter.
	public class MyAdapter extends ArrayAdapter<MarcaAuto> {

		/**
		 * Passing marciAuto as the backing list makes the adapter's count equal to the list's
		 * size.
		 */
		public MyAdapter() {
			super(ListaMarciActivity.this, R.layout.layout_rand_marca_auto,
					marciAuto);
		}

		/**
		 * Overridden to fill a custom row with an icon and a name instead of ArrayAdapter's
		 * default single text view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View itemView = convertView;

			// Reuses a recycled row when the ListView supplies one. Inflating with attachToRoot
			// false leaves attaching the row to the ListView.
			if (itemView == null) {
				itemView = getLayoutInflater().inflate(
						R.layout.layout_rand_marca_auto, parent, false);
			}

			// Reads the outer list rather than calling getItem; both return the same object
			// because the adapter was built on this list.
			MarcaAuto marcaCurenta = marciAuto.get(position);

			// update the imageView
			ImageView iv = (ImageView) itemView
					.findViewById(R.id.imageView_nume_marca);
			// The icon id is a drawable resource taken from the entry, so each row's logo follows
			// its brand even when the row view is recycled.
			iv.setImageResource(marcaCurenta.getIdIconMarca());

			// update TextView
			TextView tv = (TextView) itemView
					.findViewById(R.id.textView_nume_marca);
			tv.setText(marcaCurenta.getNumeMarca());

			return itemView;
		}

	}

}
