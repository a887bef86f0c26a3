/*
 * Lists the stored payment cards as rows, either inside this fragment or, through the static
 * populateCards, in a dialog. Each row carries its card id as a tag. Clicking a row passes that id
 * to a CardListListener and dismisses the dialog if there is one. The fragment's host must
 * implement CardListListener; the toolbar sends action code 6 and the new-card button sends card
 * id 0.
 */
package fr.elrilor.kliner.activities.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.model.Card;
import fr.elrilor.kliner.util.ViewHelper;

public class CardListFragment extends Fragment
{
	// the fragment initialization parameters
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String firstArg;
	private String secondArg;
	CardListListener listener;

	/**
	 * Inflates one row: a Visa icon when the brand equals visa ignoring case, otherwise the
	 * Mastercard icon, the name, the masked last four digits, and the main marker for the main
	 * card.
	 */
	private static View createCardView(LayoutInflater inflater, Card card, final CardListListener callback, final Dialog dialog)
	{
		View v = inflater.inflate(R.layout.card_line, null);
		int brandSrc = R.drawable.mastercard;

		//get card brand and select appropriate icon
		if (card.getBrand().equalsIgnoreCase("visa"))
		{
			brandSrc = R.drawable.visa;
		}

		((ImageView) v.findViewById(R.id.ivType)).setImageResource(brandSrc);
		((TextView) v.findViewById(R.id.tvName)).setText(card.getName());
		((TextView) v.findViewById(R.id.tvNumber)).setText("**** " + card.getLast4());
		if (card.isMain())
			v.findViewById(R.id.ivDefault).setVisibility(View.VISIBLE);
		// The id stored as tag is read back and unboxed in the click handler.
		v.setTag(card.getId());
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (callback != null)
					callback.onCardChosen((Integer) view.getTag());
				if (dialog != null)
					dialog.dismiss();
			}
		});
		return v;
	}

	/**
	 * Fills the cardsLL layout found in view. callback and dialog may each be null, and the step
	 * that uses them is then skipped.
	 */
	public static void populateCards(Activity activity, View view, final CardListListener callback, final Dialog dialog)
	{
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.cardsLL);
		LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//when no cards added
		if (Application.getInstance().getCards().size() == 0)
		{
			TextView tvNoCards = new TextView(activity);
			tvNoCards.setText(R.string.no_cards);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			final int margin = activity.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
			params.setMargins(margin, margin, margin, margin);
			tvNoCards.setLayoutParams(params);
			linearLayout.addView(tvNoCards);
			if (dialog != null)
			{
				tvNoCards.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (callback != null)
							callback.onAction(-1);
						dialog.dismiss();
					}
				});
			}
		}
		else
		{
			for (int i = 0; i < Application.getInstance().getCards().size(); i++)
			{
				View cardView = createCardView(inflater, Application.getInstance().getCards().get(i), callback, dialog);
				linearLayout.addView(cardView);
				ViewHelper.addRipple(cardView);
				// A divider follows every row but the last, so three cards give two dividers.
				if (Application.getInstance().getCards().size() > 1 &&
						i < Application.getInstance().getCards().size() - 1)
					linearLayout.addView(createDivider(activity));
			}
		}
	}

	/**
	 * Builds a full-width line of line_height pixels with top and bottom margins of
	 * activity_vertical_margin, coloured l_grey.
	 */
	public static View createDivider(Activity activity)
	{
		View timeLine = new View(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				activity.getResources().getDimensionPixelSize(R.dimen.line_height));
		params.setMargins(0, activity.getResources().
				getDimensionPixelSize(R.dimen.activity_vertical_margin), 0,
				activity.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
		timeLine.setLayoutParams(params);
		timeLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.l_grey));
		return timeLine;
	}

	public CardListFragment()
	{
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_cards, container, false);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The host must implement CardListListener, or attaching throws.
		if (context instanceof CardListListener)
		{
			listener = (CardListListener) context;
		}
		else
		{
			throw new RuntimeException(context.toString() +
					" must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			firstArg = getArguments().getString(ARG_PARAM1);
			secondArg = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.menu_payment);
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.cancel);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (listener != null)
					listener.onAction(6);
			}
		});

		// No dialog is passed here, so row clicks only notify the listener.
		populateCards(getActivity(), view, listener, null);

		Button btnNew = (Button) view.findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Sends card id 0 through the same callback that a row click uses.
				if (listener != null)
					listener.onCardChosen(0);
			}
		});

	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so later clicks skip the listener.
		listener = null;
	}
}
