/*
 * Shows a form that registers, creates or updates a payment card, chosen by the action string
 * passed to newInstance, and sends the matching create, update or delete request. onCreate reads
 * the action and card id from the arguments. onViewCreated then configures the form for that
 * action and wires the click listeners and the shared ApiCallback. When a request succeeds, the
 * callback edits the card list held by Application, keeping the main flag on the card with the
 * chosen id, and reports action code 5 to the host activity, which must implement
 * CardFormListener.
 */
package fr.elrilor.kliner.activities.menu;

import android.app.DatePickerDialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.FragmentRegisterCardBinding;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiCallback;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.api.Response;
import fr.elrilor.kliner.model.Card;
import fr.elrilor.kliner.util.FieldValidator;
import fr.elrilor.kliner.util.InputMaskWatcher;
import fr.elrilor.kliner.util.UiHelper;
import fr.elrilor.kliner.util.ViewHelper;

@SuppressWarnings("WeakerAccess")
public class CardFormFragment extends Fragment
{
	/**
	 * Argument keys: the first holds the action type string, the second the card id.
	 */
	private final static String ARG_PARAM1 = "param1";
	private final static String ARG_PARAM2 = "param2";
	
	FragmentRegisterCardBinding binding;
	CardFormListener listener;
	ApiCallback callback;
	/**
	 * Set from the arguments in onCreate; the code compares it against register, create and
	 * update, and cardId picks the stored card in update mode.
	 */
	String actionType;
	int cardId;
	/**
	 * True only while a delete request is pending, so onSuccess removes the card instead of saving
	 * edits; onError and onNoConnection reset it.
	 */
	boolean cardDeleted = false;

	private DatePickerDialog datePicker;

	/**
	 * Validates the form accordingly to the type of action requested
	 *
	 * @return true if the form is valid, false otherwise
	 */
	final boolean validateForm()
	{
		//check if the request is update card only - all fields are disabled, so they can't be updated
		if (!actionType.equalsIgnoreCase("update"))
		{
			// The non-short-circuit & calls all three validators even after one fails, so every
			// field is checked on each save. In update mode the number, date and code inputs are
			// disabled, so validation is skipped.
			return FieldValidator
					.validateCvv(getActivity(), binding.cvcInput, binding.cvcLayout,
							getString(R.string.err_cvv)) &
					FieldValidator
							.validateCardNumber(getActivity(), binding.numberInput, binding.cardLayout,
									getString(R.string.err_card)) &
					FieldValidator
							.validateExpiryDate(getActivity(), binding.dateInput, binding.dateLayout,
									getString(R.string.err_expiration));
		}
		else
			return true;
	}

	final void showDatePicker()
	{
		// The picker starts from the month and year already in the field, or from 0 and 0 when the
		// field doesn't parse.
		UiHelper
				.showMonthPicker(getActivity(), binding.dateInput, datePicker, expirationMonth(), expirationYear());
	}

	private int expirationMonth()
	{
		int retVal = 0;
		// Only seven-character MM/YYYY text is read. The month comes back zero-based, so a month
		// part of 12 gives 11; any other text or a non-numeric month gives 0.
		if (binding.dateInput.getText().toString().length() == 7 &&
				binding.dateInput.getText().charAt(2) == '/')
		{
			try
			{
				retVal = Integer.parseInt(binding.dateInput.getText().toString().substring(0, 2)) - 1;
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		return retVal;
	}

	private int expirationYear()
	{
		if (binding.dateInput.getText().toString().length() == 7 &&
				binding.dateInput.getText().charAt(2) == '/')
		{
			try
			{
				// The year is the four characters after the slash.
				return Integer.parseInt(binding.dateInput.getText().toString().substring(3));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}

	private void setupCallback()
	{
		callback = new ApiCallback()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onSuccess(Response response)
			{
				// Any action but create, including register, takes the else branch below.
				if (actionType.equalsIgnoreCase("create"))
				{
					// The server's JSON body is parsed as the new card and appended to the shared
					// list held by Application.
					Card card = ApiRequests.createGson().fromJson(response.body, Card.class);
					Application.getInstance().getCards().add(card);
					if (card.isMain())
						markMainCard(card);
				}
				else
				{
					if (cardDeleted)
					{
						// Searches from the end and removes only the first card found with the
						// edited id.
						for (int i = Application.getInstance().getCards().size() - 1; i >= 0; i--) {
							if (Application.getInstance().getCards().get(i).getId() == cardId)
							{
								Application.getInstance().getCards().remove(i);
								break;
							}
						}
					}
					else
					{
						// The bound card gets the form's name and main flag only after the server
						// accepted the request.
						binding.getCard()
								.setName(binding.nameInput.getText().toString());
						binding.getCard()
								.setMain(binding.mainCheckBox.isChecked());
						if (binding.mainCheckBox.isChecked())
							markMainCard(binding.getCard());
					}
				}
				// Code 5 is sent after every successful request, whatever the action.
				if (listener != null)
					listener.onAction(5);
			}

			@Override
			public void onError(String message, Response response)
			{
				// Clearing the flag keeps a later save from being handled as a delete.
				cardDeleted = false;
			}

			@Override
			public void onNoConnection()
			{
				cardDeleted = false;
				UiHelper.showNoNetworkSnackbar(binding.getRoot());
			}
		};
	}

	public CardFormFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 */
	public static CardFormFragment newInstance(String param1, int param2)
	{
		CardFormFragment fragment = new CardFormFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putInt(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	private void setupListeners()
	{
		binding.btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				//hide keyboard
				ViewHelper.hideKeyboard(getActivity(), view);
				// Returns early when the network check fails.
				if (!ApiRequests.isNetworkAvailableOrShowError(getActivity(), view))
					return;

				if (validateForm())
				{

					//clone the card
					Card card = new Card(binding.getCard());
					//if action is not update, fill the object from the form and then create card
					if (!actionType.equalsIgnoreCase("update"))
					{
						// The request card is a new Card built from the bound one and filled from
						// all form fields; register and create both use the create request.
						card.updateObject(binding);
						ApiRequests.createCard(card, getActivity(), callback, true);
					}
					//else update card
					else
					{
						// Only the name and main flag can change on update, since the other inputs
						// are disabled.
						card.setName(binding.nameInput.getText().toString());
						card.setMain(binding.mainCheckBox.isChecked());
						ApiRequests.updateCard(card, getActivity(), callback, true);
					}
				}
			}
		});

		binding.btnDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				//hide keyboard
				ViewHelper.hideKeyboard(getActivity(), view);
				// Must be set before the request so onSuccess takes the removal path. A failed
				// request clears it.
				cardDeleted = true;
				ApiRequests.deleteCard(binding.getCard(), getActivity(), callback, true);
			}
		});

		binding.dateInput.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showDatePicker();
			}
		});

		binding.dateInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				// Focusing the date field opens the picker as well as clicking it.
				if (hasFocus)
					showDatePicker();
			}
		});

		// Positions 4, 9 and 14 are the indexes of the spaces when sixteen digits are grouped in
		// fours.
		binding.numberInput.addTextChangedListener(new InputMaskWatcher(binding.numberInput, " ", new int[]{4, 9, 14}));
	}

	private void setupToolbar(Toolbar toolbar)
	{
		toolbar.setNavigationIcon(R.drawable.back_btn);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Back navigation sends the same code 5 as a successful request.
				if (listener != null)
					listener.onAction(5);
			}
		});
	}

	/**
	 * Sets the main flag on every stored card whose id matches and clears it on all the others.
	 */
	private void markMainCard(Card card)
	{
		for (Card item : Application.getInstance().getCards())
		{
			if (item.getId() != card.getId())
				item.setMain(false);
			else
				item.setMain(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_register_card, container, false);
		return binding.getRoot();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The host must implement CardFormListener, or attaching throws; onDetach clears the
		// reference, hence the null checks before each call.
		if (context instanceof CardFormListener)
		{
			listener = (CardFormListener) context;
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
			actionType = getArguments().getString(ARG_PARAM1);
			cardId = getArguments().getInt(ARG_PARAM2);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Card tempCard = new Card();
		Toolbar toolbar = (Toolbar) binding.getRoot().findViewById(R.id.toolbar1);
		TextView tvTitle = (TextView) binding.root.findViewById(R.id.tvTitle);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		switch (actionType)
		{
			case "register":
			{
				setupToolbar(toolbar);
				tvTitle.setText(R.string.register_title);
				binding.setCard(tempCard);
				break;
			}
			case "create":
			{
				setupToolbar(toolbar);
				binding.spacer.setVisibility(View.GONE);
				binding.btnDelete.setVisibility(View.GONE);
				binding.btnSave.setText(R.string.save_card);
				tvTitle.setText(R.string.title_card);
				binding.setCard(tempCard);
				break;
			}
			case "update":
			{
				setupToolbar(toolbar);
				binding.spacer.setVisibility(View.GONE);

				// Delete is offered only when more than one card is stored.
				if (Application.getInstance().getCards().size() > 1)
					binding.btnDelete.setVisibility(View.VISIBLE);
				else
					binding.btnDelete.setVisibility(View.GONE);
				binding.btnSave.setText(R.string.save_card);
				tvTitle.setText(R.string.title_card);
				// Finds the stored card by id; if none matches, the empty temporary card is shown
				// instead.
				for (Card temp : Application.getInstance().getCards())
				{
					if (temp.getId() == cardId)
					{
						tempCard = temp;
						break;
					}
				}
				// Writes display values into the stored card object itself: a masked number built
				// from the last four digits, and month/year as the date.
				tempCard.setNumber("**** " + tempCard.getLast4());
				tempCard.setDate(tempCard.getExpiration_month() + "/" + tempCard.getExpiration_year());
				binding.setCard(tempCard);
				//disable edits
				binding.dateInput.setEnabled(false);
				binding.cvcInput.setEnabled(false);
				binding.numberInput.setEnabled(false);
				ViewHelper.addRippleWithRadius(binding.btnDelete);
				break;
			}
		}

		ImageView ivHelp = (ImageView) binding.root.findViewById(R.id.ivHelp);
		// Listeners read callback only when clicked, so creating it after them still works.
		setupListeners();
		setupCallback();
		ViewHelper.addRippleWithRadius(ivHelp);
		ViewHelper.addRippleWithRadius(binding.btnSave);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}
}
