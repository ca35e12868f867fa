/*
 * Shows one in-app campaign as a full-screen activity: onCreate matches the "resid" extra against
 * several layout resource ids, sets that layout and runs the matching setup method. There are four
 * setup paths: a full view, a shared header/mini/footer view, a five-star rating view and a
 * multi-page survey in a ViewPager. Each setup method fills its views from the campaign JSON in
 * "cmpdata" and from optional image and GIF bytes. Every closing button sends a click or dismiss
 * event, and that sets isUserEventSent, so onDestroy sends a dismiss event only when no button
 * did. Survey answers live in the shared answers array, which radio clicks and text edits update
 * and the action button reads.
 */
package velverix.context.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.analytics.handler.EventSender;
import velverix.context.counthandler.NotificationEventReceiver;
import velverix.context.prefs.DeviceUtils;
import velverix.ruleengine.campaign.ButtonActionTask;
import velverix.ruleengine.pushmanager.PushIntentHandler;
import velverix.util.common.SdkUtils.CampaignTypes;

public class UIEeventsHandler extends Activity {

	/**
	 * Layout resource id taken from the "resid" extra; onCreate compares it with the looked-up
	 * layout ids to pick a setup method.
	 */
	long campaignResId = -1;
	String campaignId = "";
	/**
	 * Campaign JSON after custom-variable substitution in onCreate; each setup method and each
	 * event sender parses it again from this string.
	 */
	String campaignData = "";
	/**
	 * The full and header views show this bitmap as their image; the rating view uses it as the
	 * unselected star and loads a drawable in its place when the intent carried none.
	 */
	public Bitmap mCampaignImg1 = null;
	/**
	 * Drawn by setButtonImage(false, ...) as the selected star in the rating view.
	 */
	public Bitmap mCampaignImg2 = null;
	/**
	 * Raw GIF bytes from the "cmpimg3" extra, handed unchanged to the animated GIF view in the
	 * full layout.
	 */
	public byte[] mCampaignGif1 = null;
	/**
	 * Set by sendDismissEvent and sendClickEvent; onDestroy reads it so a campaign never gets a
	 * second dismiss event after a button already reported.
	 */
	public boolean isUserEventSent = false;
	/**
	 * Static, so it is shared by every instance: true from onCreate until a closing handler or
	 * onDestroy clears it.
	 */
	public static boolean isCmpgVisible = false;

	/**
	 * Read only by the full view's cancel handler: true sends a click event on cancel, false a
	 * dismiss event.
	 */
	boolean hasRated = false;
	TextView ratingLabel = null;

	/**
	 * View ids of the five star buttons in order, filled by setupRatingView; every star's click
	 * handler looks up all five through this array, which is complete by the time any click can
	 * happen.
	 */
	int[] ratingButtonIds = new int[] {-1,-1,-1,-1,-1};
	/**
	 * Stays 0 until a star is clicked, then 1 to 5; sendRatingEvent sends it as a string, so "0"
	 * goes out when no star was picked.
	 */
	int ratingValue = 0;
	/**
	 * Indexed by star value minus one, e.g. the third star shows entry 2.
	 */
	private String[] ratingLabels = new String[] { 
		"Hated it",
		"Dislike it",
		"its ok",
		"liked it",
		"loved it"
	};

	/**
	 * Last answer field that gained focus, recorded by AnswerTextWatcher; the pager listener hides
	 * the keyboard from it during swipes.
	 */
	private EditText focusedEditText = null;

	/**
	 * questions comes from the "q" array; answers runs parallel to it, one {"i": choice index or
	 * -1, "t": text} object per question, and both are built in setupSurveyView.
	 */
	JSONArray questions = null;
	JSONArray answers = null;
	/**
	 * Resource ids looked up in setupSurveyView and used as keys for View.setTag(int, Object),
	 * which needs application resource ids as keys; each stays -1 until then.
	 */
	private int tagIndexKey = -1;
	private int tagChoiceKey = -1;
	private int tagEditKey = -1;

	/**
	 * Registered on the survey's page indicator; it hides the soft keyboard while pages move and
	 * shows the action button only on the last page.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			try {
				// Only multi-page surveys need this; setting TYPE_NULL on the focused field and
				// then hiding the keyboard stops it from reappearing while the page moves, and a
				// null questions array simply lands in the catch.
				if (focusedEditText != null && questions.length() > 1) {
					focusedEditText.setInputType(InputType.TYPE_NULL);
					InputMethodManager inputManager = (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(focusedEditText.getWindowToken(), 0); 
				}
			}catch (Exception e) {
			}
		}

		@Override
		public void onPageSelected(int position) {
			try {
				Button button = null;
				int buttonId = ResourceUtils.getResourceId(UIEeventsHandler.this, "id", "actionButton"); 
				// For three questions (positions 0 to 2), selecting page 2 shows the action button
				// and pages 0 and 1 hide it; a missing "actionButton" id returns before any
				// lookup.
				if (position == (questions.length()-1)) {
					if (buttonId == -1) {
						return;
					}
					button = (Button)findViewById(buttonId);
					button.setVisibility(View.VISIBLE); 
				}else {
					if (buttonId == -1) {
						return;
					}
					button = (Button)findViewById(buttonId);
					button.setVisibility(View.GONE); 
				}
			}catch (Exception e) {
			}
		}
	};

	/**
	 * Copies an answer field's text into the "t" entry of the answers object for the question
	 * whose position instantiateItem tagged on the field. Its constructor also replaces the
	 * field's focus listener.
	 */
	private class AnswerTextWatcher implements TextWatcher {

		private EditText editText;

		private AnswerTextWatcher(EditText editText) {
			this.editText = editText;
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// On gaining focus the field becomes focusedEditText, the keyboard is
					// requested and the cursor moves to the end of the text; on losing focus the
					// current text is saved once more.
					try {
						EditText _editText = (EditText) v;
						if (hasFocus) {
							focusedEditText = _editText;
							InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imgr.showSoftInput(focusedEditText, InputMethodManager.SHOW_IMPLICIT);
							((EditText)v).setSelection(((EditText)v).getText().length());
						} else {
							saveAnswer(_editText.getText().toString());
						}
					}catch (Exception e) {
					}
				}
			});
		}

		private void saveAnswer(String _answer) {
			try {
				// The position comes from the tagIndexKey tag set in instantiateItem before this
				// watcher is attached; an untagged field fails the unboxing and the catch drops
				// the save. The answer object is changed in place and written back at the same
				// index.
				int questionIndex = (Integer)this.editText.getTag(tagIndexKey);
				JSONObject answer = answers.getJSONObject(questionIndex);
				answer.put("t", _answer);
				answers.put(questionIndex, answer);
			}catch (Exception e) {
			}
		}

		@Override
		public void afterTextChanged(Editable text) {
			try {
				// Saving on every edit keeps answers current even if the field never loses focus
				// before the action button is pressed.
				saveAnswer(text.toString());
			}catch (Exception e) {
			}
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
		}
	}

	private void sendDismissEvent() {
		// Set before the send, so onDestroy will not report this campaign again even if the send
		// fails.
		isUserEventSent = true;
		try {
			HashMap<String, String> dataList = new HashMap<String, String>();
			try {
				// A JSON parse failure or a missing "cmd" leaves the map empty; the event is still
				// sent without the "camp_type" entry.
				JSONObject dmdata = new JSONObject(campaignData); 
				String e_cmd = dmdata.optString("cmd");
				if (e_cmd != null && e_cmd.length() > 0) {
					if (e_cmd.equalsIgnoreCase("#transactional")) {
						dataList.put("camp_type", "transactional");
					}
				}
			}catch (Exception e) {
			}
			EventSender.trackEventDataWithContext(CampaignTypes.CampaignType.CmpTypeDeleted.getValue(), campaignId, 
					dataList, getApplicationContext());
		}catch (Exception e) {
		}
	}

	private void sendClickEvent() {
		// Same payload rules as sendDismissEvent, but it reports the clicked campaign type.
		isUserEventSent = true;
		try {
			HashMap<String, String> dataList = new HashMap<String, String>();
			try {
				JSONObject dmdata = new JSONObject(campaignData); 
				String e_cmd = dmdata.optString("cmd");
				if (e_cmd != null && e_cmd.length() > 0) {
					if (e_cmd.equalsIgnoreCase("#transactional")) {
						dataList.put("camp_type", "transactional");
					}
				}
			}catch (Exception e) {
			}
			EventSender.trackEventDataWithContext(CampaignTypes.CampaignType.CmpTypeClicked.getValue(), campaignId, 
					dataList, getApplicationContext());
		}catch (Exception e) {
		}
	}

	/**
	 * Builds a one-element array [{"campid": id, "response": [...]}] from the questions and
	 * answers arrays and hands it to a ButtonActionTask. It does not set isUserEventSent, so the
	 * survey action button sends a click event first.
	 */
	private void sendSurveyEvent() {
		try {
			ArrayList<String> camIds = new ArrayList<String>();	
			camIds.add(campaignId);

			JSONArray dObj = new JSONArray();
			try {
				JSONObject dataObj = new JSONObject();
				dataObj.put("campid", campaignId);
				JSONArray dRespValues = new JSONArray();
				for (int lIndex=0;lIndex<answers.length();lIndex++) {
					JSONObject lAResponse = answers.getJSONObject(lIndex);
					if (lAResponse != null) {
						JSONObject lQuestion = questions.getJSONObject(lIndex);
						JSONObject lOutputObj = new JSONObject();
						// The question's "qt" string, which is also its page title, serves as the
						// question id in the response.
						lOutputObj.put("qid", lQuestion.getString("qt"));
						
						// With three "qo" options, i = 3 (the Other button) gives value "other"
						// and extra set to the typed text; i = 1 gives value = option 1's "ot" and
						// extra ""; i = -1, as for text-input questions, gives value = the typed
						// text.
						int lChoiceIndex = lAResponse.getInt("i");
						String lResponse = lAResponse.getString("t");

						// Check if choice is other
						if (lChoiceIndex >= lQuestion.getJSONArray("qo").length()) {
							// This is one of those 'OTHER' cases
							lOutputObj.put("value", "other");
							lOutputObj.put("extra", lResponse);
						}else{
							// Normal option case
							if (lChoiceIndex == -1) {
								lOutputObj.put("value", lResponse);
							}else{
								lOutputObj.put("value", lQuestion.getJSONArray("qo").getJSONObject(lChoiceIndex).getString("ot"));
							}
							lOutputObj.put("extra", "");
						}

						dRespValues.put(lOutputObj);
					}
				}
				dataObj.put("response", dRespValues);
				dObj.put(dataObj);
			}catch (Exception e) {}

			// The task runs even when building the payload failed; dObj is then empty if the
			// failure came before the final put.
			ButtonActionTask btnActionTask = new ButtonActionTask(getApplicationContext(), camIds, CampaignTypes.CampaignType.CmpTypeSurvey, dObj);
			// On Honeycomb and later, plain execute() runs tasks one at a time on a single
			// background thread, so the thread pool is asked for explicitly; earlier platforms
			// only have execute().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				btnActionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				btnActionTask.execute();
			}
		
		}catch (Exception e) {
		}
	}

	private void sendRatingEvent() {
		try {
			ArrayList<String> camIds = new ArrayList<String>();
			camIds.add(campaignId);
			// The rating is passed as a decimal string of ratingValue.
			ButtonActionTask btnActionTask = new ButtonActionTask(getApplicationContext(), camIds, CampaignTypes.CampaignType.CmpTypeRating, ""+ratingValue);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				btnActionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				btnActionTask.execute();
		}catch (Exception e) {
		}
	}

	/**
	 * Packs the campaign target into a Bundle with the keys PushIntentHandler reads from a
	 * notification intent and hands the intent to it directly. If anything in that path throws, it
	 * falls back to opening "aurl" in a browser.
	 */
	private void openCampaignTarget () {
		try{
			JSONObject fmdata = new JSONObject(campaignData);
			PushIntentHandler pushIntentHandler = new PushIntentHandler();
			Intent inte = new Intent(getApplicationContext(), NotificationEventReceiver.class); 

			String nfrequest = "";
			String targetUrl = "";
			String campaignService = "";
			try {
				// A missing or empty "eurl" leaves targetUrl as "" and the "r" entry as "", so
				// only a non-empty URL marks the request as "exturl".
				targetUrl = fmdata.getString("eurl");
				if (targetUrl != null && targetUrl.length() > 0) {
					nfrequest = "exturl";
				}
			} catch (Exception e) {
			}
			try {
				campaignService = fmdata.getString("et");
			}catch (Exception e) {
				e.printStackTrace();
			}

			Bundle bundle = new Bundle();
			bundle.putString("f", "c");
			bundle.putString("r", nfrequest);
			// Encoding "" yields "", so "u" is always present; the checked encoding exception from
			// URLEncoder lands in the outer catch.
			bundle.putString("u", URLEncoder.encode(targetUrl, "UTF-8"));
			String camExec = fmdata.optString("cdata"); 
			// "ex" is added only when "cdata" is non-empty; optString returns "" for a missing
			// key.
			if (camExec != null && camExec.length() > 0) {  
				bundle.putString("ex", URLEncoder.encode(camExec, "UTF-8"));	
			}
			bundle.putString("x", campaignService);	
			
			inte.putExtras(bundle);
			pushIntentHandler.handleNotificationAction(getApplicationContext(), inte);

		}catch (Exception e) {
			e.printStackTrace();
			// Fallback: a non-empty "aurl" opens in a browser; if campaignData itself cannot be
			// parsed, nothing opens.
			try {
				JSONObject cmobj = new JSONObject(campaignData);
				String cmobjAurl = cmobj.optString("aurl");
				if (cmobjAurl != null && cmobjAurl.length() > 0) {
					openBrowser(cmobjAurl);
				}
			}catch (Exception ex) {}
		}
	}

	/**
	 * true draws mCampaignImg1 and false draws mCampaignImg2; the star handlers pass false for
	 * stars at or below the chosen one. A missing bitmap leaves the button's background as it was.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setButtonImage(boolean enabled, Button button) {
		try {
			if (enabled) {
				if (mCampaignImg1 == null) {
					return;
				}
				BitmapDrawable background = new BitmapDrawable(mCampaignImg1);
				// setBackground exists from API 16; older platforms need setBackgroundDrawable,
				// and @TargetApi covers the guarded call for lint.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
					button.setBackground(background);
				} else {
					button.setBackgroundDrawable(background);
				}

			}else {
				if (mCampaignImg2 == null) {
					return;
				}
				BitmapDrawable background = new BitmapDrawable(mCampaignImg2);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
					button.setBackground(background);
				} else {
					button.setBackgroundDrawable(background);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters here: questions, answers and the tag keys must exist before the pager adapter
	 * is set, because instantiateItem reads all of them. A missing "q" array makes
	 * questions.length() throw below, which skips wiring every button and the pager.
	 */
	private void setupSurveyView () {
		JSONObject fmdata = null;
		try {
			fmdata = new JSONObject(campaignData);
		}catch (Exception e) {
		}

		// Get All questions
		try {
			questions = fmdata.getJSONArray("q");
			answers = new JSONArray();
			// One default answer per question, with no choice (-1) and empty text, so each page
			// can restore from its slot.
			for (int i=0;i<questions.length();i++) {
				JSONObject answer = new JSONObject();
				answer.put("i", -1);
				answer.put("t",""); 	
				answers.put(answer);
			}
		}catch (Exception e) {
		}
		try {
			tagIndexKey = ResourceUtils.getResourceId(this, "id", "tag1");
			tagChoiceKey = ResourceUtils.getResourceId(this, "id", "tag2");
			tagEditKey = ResourceUtils.getResourceId(this, "id", "tag3");


			int buttonId = ResourceUtils.getResourceId(this, "id", "actionButton");
			Button actionButton = (Button)findViewById(buttonId);
		
			// With more than one question the action button starts hidden and onPageSelected
			// reveals it on the last page; with exactly one, no page change ever fires, so it
			// stays visible.
			if (questions.length() != 1) {
				if (buttonId != -1) {
					actionButton.setVisibility(View.GONE);
				}
			}
			
			// findViewById returns null for id -1, which this null check catches.
			if(actionButton != null){
				// Sends the click event (which sets isUserEventSent) before the survey task, then
				// closes the activity.
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendClickEvent();
						sendSurveyEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}

			ViewPager mPager = null;
			int viewPagerId = ResourceUtils.getResourceId(this, "id", "questionPager"); 
			if (viewPagerId != -1) {
				mPager = (ViewPager)findViewById(viewPagerId); 
				if (mPager != null) {
					int survePagerViewId = ResourceUtils.getResourceId(this, "layout", "appice_sdk_surveyview");
					// The adapter gets the same questions array; it reaches the answers through
					// the enclosing activity.
					mPager.setAdapter(new SurveyPagerAdapter(questions, survePagerViewId, UIEeventsHandler.this));
				}

				CirclePageIndicator circlePageIndicator = (CirclePageIndicator)findViewById(ResourceUtils.getResourceId(this, "id", "indicator"));
				circlePageIndicator.setViewPager(mPager); 
				// pageChangeListener is registered on the indicator, not on the pager itself.
				circlePageIndicator.setOnCustomListener(pageChangeListener);
			}

			int cancelButtonId = ResourceUtils.getResourceId(this, "id", "cancelButton");
			if (cancelButtonId != -1) {
				ImageView cancelButton = (ImageView)findViewById(cancelButtonId);				
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel reports a dismiss event, so onDestroy will not send another.
						sendDismissEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}
		}catch (Exception e) {
		}
	}

	/**
	 * One page per question, each inflated from layoutId as a ScrollView. The pager can destroy
	 * and recreate pages as the user swipes, so each page rebuilds its radio buttons and text
	 * field from the saved answer.
	 */
	class SurveyPagerAdapter extends PagerAdapter{

		private JSONArray questions;
		private int layoutId;
		private Context context;

		public SurveyPagerAdapter(JSONArray questions, int layoutId, Context context){
			this.questions = questions;
			this.layoutId = layoutId;
			this.context = context;
		}

		@Override
		public int getCount() {
			return this.questions.length();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity is the
			// test.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try{
				container.removeView((ScrollView) object);
			}catch (Exception e) {
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ScrollView layoutView = null;
			try {
				LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layoutView = (ScrollView) inflater.inflate(layoutId, null);
			}catch (Exception e) {
				return null;
			}

			if(layoutView != null){
				try {
					JSONObject questionObj = this.questions.getJSONObject(position);
					if(questionObj != null){

						String title = questionObj.getString("qt");
						if (title != null) {
							int hederTitleId = ResourceUtils.getResourceId(this.context, "id", "headerTitle");
							if (hederTitleId != -1) { 
								TextView titleText = (TextView)layoutView.findViewById(hederTitleId);
								if(titleText != null){
									titleText.setText(title);
								}
							}
						}

						// Handle input text
						String choiceType = questionObj.getString("t");
						// A missing "oo" key throws here and skips the rest of the page setup; the
						// bare page is still added below.
						boolean hasOtherOption = questionObj.getBoolean("oo");
						
						// Identify choice
						int choiceFlag = 0;
						// choiceFlag 0 hides the radio group (text input or any other type); 1
						// shows it. "textinput" forces hasOtherOption so its text field is shown.
						if (choiceType != null && choiceType.length() > 0) {
							if (choiceType.equalsIgnoreCase("textinput")) {
								hasOtherOption = true;
							}else if (choiceType.equalsIgnoreCase("radiobuttonchoice")) {
								choiceFlag = 1;
							}
						}
						
						// Fetch Answer
						JSONObject answer =  answers.getJSONObject(position);
						// Saved choice and text for this question, used to restore the page after
						// the pager recreates it.
						int selectedIndex = answer.getInt("i");
						String answerText = answer.getString("t");
						
						boolean bOtherSelected = false;
						EditText etextOther = null;

						int radioGroupId =  ResourceUtils.getResourceId(this.context, "id", "radioGroup");
						if (radioGroupId != -1) {
							final RadioGroup rGroup = (RadioGroup)layoutView.findViewById(radioGroupId);
							if (rGroup != null) { 
								if (choiceFlag == 0) {
									rGroup.setVisibility(View.GONE);
								}else {
									rGroup.setVisibility(View.VISIBLE);

									JSONArray options = questionObj.getJSONArray("qo");

									// Render choices; the "Other" option takes the index after the listed ones
									int radioOptIndex = 0;
									// After the loop radioOptIndex equals options.length(), e.g. 3
									// for three options, which sendSurveyEvent reads back as the
									// Other case. An option with empty "ot" gets no button but
									// still uses up its index.
									if (options != null && options.length() > 0) {
										for (radioOptIndex = 0; radioOptIndex < options.length(); radioOptIndex++) {
											JSONObject opt = options.getJSONObject(radioOptIndex);
											if (opt != null) {
												String optionText = opt.getString("ot");

												if (optionText != null && optionText.length() > 0) {
													final RadioButton rButton = new RadioButton(this.context);

													rButton.setText(optionText);
													rButton.setTextColor(Color.WHITE);
													// The click handler reads the question position and
													// option index back from these tags rather than from
													// loop variables.
													rButton.setTag(tagIndexKey, new Integer(position));
													rButton.setTag(tagChoiceKey, new Integer(radioOptIndex));
													
													// Restore Answer
													if (selectedIndex == radioOptIndex) {
														rButton.setChecked(true);
													}
													
													// Every option button carries the page's single
													// answer field, so choosing a listed option can
													// disable it.
													int editTextId = ResourceUtils.getResourceId(this.context, "id", "editText");
													if (editTextId != -1) {
														etextOther = (EditText)layoutView.findViewById(editTextId);
														rButton.setTag(tagEditKey, etextOther);
													}

													rButton.setOnClickListener(new View.OnClickListener() {

														// A listed option disables the Other text field and
														// records its index in "i"; any text already in "t"
														// is kept but ignored by sendSurveyEvent for listed
														// options.
														@Override
														public void onClick(View v) {
															RadioButton rbutton = (RadioButton)v;
															int questionIndex = (Integer)rbutton.getTag(tagIndexKey);

															EditText txtOtherEditTxt = (EditText)rbutton.getTag(tagEditKey);
															txtOtherEditTxt.setEnabled(false);

															int choiceIndex = (Integer)rbutton.getTag(tagChoiceKey);
															try {
																JSONObject nAnswer = (JSONObject)answers.get(questionIndex);
																nAnswer.put("i", choiceIndex);
																answers.put(questionIndex, nAnswer);
															}catch (Exception e) {
															}
														}
													});

													rGroup.addView(rButton);

												}
											}
										}
									}
									if (hasOtherOption) {
										
										final RadioButton rButton = new RadioButton(this.context);

										rButton.setText("Other");
										rButton.setTextColor(Color.WHITE);
										rButton.setTag(tagIndexKey, new Integer(position));
										rButton.setTag(tagChoiceKey, new Integer(radioOptIndex));
										
										// Restore Answer
										if (selectedIndex == radioOptIndex) {
											rButton.setChecked(true);
											bOtherSelected = true;
										}
										
										int editTextId = ResourceUtils.getResourceId(this.context, "id", "editText");
										if (editTextId != -1) {
											etextOther = (EditText)layoutView.findViewById(editTextId);
											rButton.setTag(tagEditKey, etextOther);
										}
										
										rButton.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												RadioButton rbutton = (RadioButton)v;

												int questionIndex = (Integer)rbutton.getTag(tagIndexKey);
												int choiceIndex = (Integer)rbutton.getTag(tagChoiceKey);

												EditText txtOtherEditTxt = (EditText)rbutton.getTag(tagEditKey);
												txtOtherEditTxt.setEnabled(true);
												txtOtherEditTxt.setFocusable(true);


												try {
													JSONObject nAnswer = (JSONObject)answers.get(questionIndex);
													nAnswer.put("i", choiceIndex);
													answers.put(questionIndex, nAnswer);
												}catch (Exception e) {
												}
											}
										});

										rGroup.addView(rButton);
									}
								}
							}
						}
						// Every page's answer field is tagged with its position for saveAnswer and
						// is disabled by default; it is refilled with saved text and re-enabled
						// only if Other was restored.
						int editTextId = ResourceUtils.getResourceId(this.context, "id", "editText");
						if (editTextId != -1) {
							EditText txtOtherEditTxt = (EditText)layoutView.findViewById(editTextId);
							txtOtherEditTxt.setTag(tagIndexKey, new Integer(position));
							txtOtherEditTxt.setEnabled(false);
							txtOtherEditTxt.setText(answerText);	
							
							if (bOtherSelected) {
								txtOtherEditTxt.setEnabled(true);
							}	
							// The watcher is attached after setText, so restoring the saved text
							// does not trigger a save.
							txtOtherEditTxt.addTextChangedListener(new AnswerTextWatcher(txtOtherEditTxt));

							if (txtOtherEditTxt != null) {
								// Shown only for Other or text-input questions; a pure text
								// question (choiceFlag 0) has no Other button to enable it, so it
								// is enabled here.
								if (hasOtherOption) {
									txtOtherEditTxt.setVisibility(View.VISIBLE);
									if (choiceFlag == 0) {
										txtOtherEditTxt.setFocusable(true);
										txtOtherEditTxt.setEnabled(true);
									}	
									// Read last, so a missing "st" key loses only the hint, via
									// the catch below.
									String placeHolderText = questionObj.getString("st");
									if (placeHolderText != null && placeHolderText.length() > 0) {
										txtOtherEditTxt.setHint(placeHolderText);
									}
								}else{
									txtOtherEditTxt.setVisibility(View.GONE);
								}
							}
						}
					}
				}catch (Exception e) {}
			}
			// The page is added even when filling it failed part way, leaving it with whatever was
			// set up.
			try {
				((ViewPager)container).addView(layoutView);
			}catch (Exception e) {
				return null;
			}
			return layoutView;
		}
	}

	/**
	 * Sets up the rating layout: title from "q", five star buttons sharing ratingButtonIds and the
	 * two star bitmaps, an action button that sends the rating, and a cancel button.
	 */
	private void setupRatingView () {
		JSONObject fmdata = null;
		try {
			fmdata = new JSONObject(campaignData);
		}catch (Exception e) {
		}
		try {
			int buttonId = -1;
			int hederTitleId = ResourceUtils.getResourceId(this, "id", "headerTitle");
			if (hederTitleId != -1) {
				TextView titleText = (TextView)findViewById(hederTitleId);
				String title = "";
				if (fmdata != null) {
					try {
						title = fmdata.getString("q");
					}catch (Exception e) {
					}
				}
				titleText.setText(title);
			}

			int ratingTextId = ResourceUtils.getResourceId(this, "id", "headerRateTxt");
			if (hederTitleId != -1) {
				ratingLabel = (TextView)findViewById(ratingTextId);
				// Empty until a star is clicked and sets the matching ratingLabels text.
				ratingLabel.setText(""); 
			}

			// Setup Rating button Icons

			try {			
				// Built-in star drawables are loaded only when the intent supplied no bitmap;
				// lookup or decode failures are swallowed and leave the field null.
				if (mCampaignImg1 == null) {
					int resId =  ResourceUtils.getResourceId(this, "drawable", "appice_sdk_starempty");
					mCampaignImg1 = BitmapFactory.decodeResource(getResources(), resId);
				}
			}catch (Exception e) {
			}
			try {
				if (mCampaignImg2 == null) {
					int resId =  ResourceUtils.getResourceId(this, "drawable", "appice_sdk_starhover");
					mCampaignImg2 = BitmapFactory.decodeResource(getResources(), resId);
				}
			}catch (Exception e) {
			}

			// Button Options
			buttonId = ResourceUtils.getResourceId(this, "id", "button1");
			// Each star's tag is 0 while it shows mCampaignImg1 and 1 while it shows
			// mCampaignImg2. Clicking star n marks stars one to n selected, resets the rest and
			// sets ratingValue to n. For example, star 3 clicked after star 5 selects stars 1 to 3
			// and resets 4 and 5.
			if (buttonId != -1) {
				
				ratingButtonIds[0] = buttonId;
				Button button = (Button)findViewById(buttonId);
				button.setTag(new Integer(0));
				setButtonImage(true, button);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					
						// The clicked star is redrawn only if its tag says it is not yet selected.
						int status = (Integer)view.getTag();
						Button b = (Button)findViewById(ratingButtonIds[0]);
						if (status == 0) {
							setButtonImage(false, b);
							b.setTag(new Integer(1));
						}
						ratingValue = 1;
						ratingLabel.setText(ratingLabels[0]);
						
						b = (Button)findViewById(ratingButtonIds[1]);
						setButtonImage(true, b);
						b.setTag(new Integer(0));

						b = (Button)findViewById(ratingButtonIds[2]);
						setButtonImage(true, b);
						b.setTag(new Integer(0));
						
						b = (Button)findViewById(ratingButtonIds[3]);
						setButtonImage(true, b);
						b.setTag(new Integer(0));
						
						b = (Button)findViewById(ratingButtonIds[4]);
						setButtonImage(true, b);
						b.setTag(new Integer(0));
					}
				});
			}
			buttonId = ResourceUtils.getResourceId(this, "id", "button2");
			if (buttonId != -1) {
				
				ratingButtonIds[1] = buttonId;
				
				Button button = (Button)findViewById(buttonId);
				setButtonImage(true, button);
				button.setTag(new Integer(0));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Stars below the clicked one are always drawn selected, whatever their
						// previous state.
						Button b = (Button)findViewById(ratingButtonIds[0]);
						setButtonImage(false, b);
						b.setTag(new Integer(1));

						int status = (Integer)view.getTag();
						b = (Button)findViewById(ratingButtonIds[1]);
						if (status == 0) {
							setButtonImage(false, b);
							b.setTag(new Integer(1));
						}
						ratingValue = 2;
						ratingLabel.setText(ratingLabels[1]);
						
						b = (Button)findViewById(ratingButtonIds[2]);
						setButtonImage(true, b);
						b.setTag(new Integer(0));

						b = (Button)findViewById(ratingButtonIds[3]);
						setButtonImage(true, b);
						b.setTag(new Integer(0));
						
						b = (Button)findViewById(ratingButtonIds[4]);
						setButtonImage(true, b);
						b.setTag(new Integer(0));
					}
				});
			}
			buttonId = ResourceUtils.getResourceId(this, "id", "button3");
			if (buttonId != -3) {
				
				ratingButtonIds[2] = buttonId;
				
				Button button = (Button)findViewById(buttonId);
				button.setTag(new Integer(0));
				setButtonImage(true, button);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Button b = (Button)findViewById(ratingButtonIds[0]);
						setButtonImage(false, b);
						b.setTag(new Integer(1));

						b = (Button)findViewById(ratingButtonIds[1]);
						setButtonImage(false, b);
						b.setTag(new Integer(1));

						int status = (Integer)view.getTag();
						b = (Button)findViewById(ratingButtonIds[2]);
						if (status == 0) {
							setButtonImage(false, b);
							b.setTag(new Integer(1));
						}
						ratingValue = 3;
						ratingLabel.setText(ratingLabels[2]);
						
						b = (Button)findViewById(ratingButtonIds[3]);
						setButtonImage(true, b);
						b.setTag(new Integer(0));

						b = (Button)findViewById(ratingButtonIds[4]);
						setButtonImage(true, b);
						b.setTag(new Integer(0));
					}
				});
			}
			buttonId = ResourceUtils.getResourceId(this, "id", "button4");
			if (buttonId != -4) {
				
				ratingButtonIds[3] = buttonId;
				
				Button button = (Button)findViewById(buttonId);
				button.setTag(new Integer(0));
				setButtonImage(true, button);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Button b = (Button)findViewById(ratingButtonIds[0]);
						setButtonImage(false,b);
						b.setTag(new Integer(1));

						b = (Button)findViewById(ratingButtonIds[1]);
						setButtonImage(false,b);
						b.setTag(new Integer(1));

						b = (Button)findViewById(ratingButtonIds[2]);
						setButtonImage(false,b);
						b.setTag(new Integer(1));

						int status = (Integer)view.getTag();
						b = (Button)findViewById(ratingButtonIds[3]);
						if (status == 0) {
							setButtonImage(false,b);
							b.setTag(new Integer(1));
						}
						ratingValue = 4;
						ratingLabel.setText(ratingLabels[3]);
						
						b = (Button)findViewById(ratingButtonIds[4]);
						setButtonImage(true,b);
						b.setTag(new Integer(0));
					}
				});
			}
			buttonId = ResourceUtils.getResourceId(this, "id", "button5");
			if (buttonId != -5) {
				
				ratingButtonIds[4] = buttonId;
				
				Button button = (Button)findViewById(buttonId);
				button.setTag(new Integer(0));
				setButtonImage(true,button);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Fifth star: stars one to four are drawn selected, and the star itself is
						// drawn selected when its tag was 0.
						Button b = (Button)findViewById(ratingButtonIds[0]);
						setButtonImage(false,b);
						b.setTag(new Integer(1));

						b = (Button)findViewById(ratingButtonIds[1]);
						setButtonImage(false,b);
						b.setTag(new Integer(1));

						b = (Button)findViewById(ratingButtonIds[2]);
						setButtonImage(false,b);
						b.setTag(new Integer(1));

						b = (Button)findViewById(ratingButtonIds[3]);
						setButtonImage(false,b);
						b.setTag(new Integer(1));

						int status = (Integer)view.getTag();
						b = (Button)findViewById(ratingButtonIds[4]);
						if (status == 0) {
							setButtonImage(false,b);
							b.setTag(new Integer(1));
							ratingValue = 5;

						}
						ratingLabel.setText(ratingLabels[4]);
					}
				});
			}

			// ActionButton
			int buttonActionId = ResourceUtils.getResourceId(this, "id", "actionButton");
			// The "m" message rides on the button's tag and is shown as a toast on click; the "at"
			// label is padded with a space on each side.
			if (buttonActionId != -1) {
				Button button = (Button)findViewById(buttonActionId);
				String msg = "";
				if (fmdata != null) {
					try {
						msg = fmdata.getString("m");
					}catch (Exception e) {
					}
				}
				button.setTag(msg);
				String buttonName = "";
				if (fmdata != null) {
					try {
						buttonName = fmdata.getString("at");
					}catch (Exception e) {
					}
				}
				if (buttonName != null && buttonName.length() > 0) {
					button.setText(" "+buttonName+" ");

				}
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String msg = (String)view.getTag();
						if (msg != null && msg.length() > 0) {
							// The toast uses the application context, so it stays up after
							// finish() closes the activity.
							Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
							toast.show();
						}
						// Click event first (setting isUserEventSent), then the rating task, then
						// close.
						sendClickEvent();
						sendRatingEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}

			// CancelButton
			buttonId = ResourceUtils.getResourceId(this, "id", "cancelButton");
			if (buttonId != -1) {
				Button cancelButton = (Button)findViewById(buttonId);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendDismissEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}
		}catch (Exception e) {
		}
	}

	/**
	 * Shared by the mini, header and footer layouts: shows mCampaignImg1 and the "nd" text. A tap
	 * on "rootlayout" dismisses, and a tap on "infolayout" opens the campaign target and counts as
	 * a click.
	 */
	private void setupHeaderView () {
		JSONObject fmdata = null;
		try {
			fmdata = new JSONObject(campaignData);
		}catch (Exception e) {
		}
		try {
			int headerImageId = ResourceUtils.getResourceId(this, "id", "headerImg"); 
			if (headerImageId != -1) {
				ImageView imageView = (ImageView)findViewById(headerImageId);
				// Without an image bitmap the header image view keeps its layout background.
				if (mCampaignImg1 != null) {
					BitmapDrawable background = new BitmapDrawable(mCampaignImg1);
					imageView.setBackgroundDrawable(background);
				}
			}

			int hederTitleId = ResourceUtils.getResourceId(this, "id", "headerTitle");
			if (hederTitleId != -1) {
				TextView titleText = (TextView)findViewById(hederTitleId);
				String title = "";
				if (fmdata != null) {
					try {
						title = fmdata.getString("nd");

					}catch (Exception e) {
					}
				}
				titleText.setText(title);
			}

			int rootlayoutId = ResourceUtils.getResourceId(this, "id", "rootlayout");
			if (rootlayoutId != -1) {
				RelativeLayout rootLayout = (RelativeLayout)findViewById(rootlayoutId);
				rootLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendDismissEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}

			int infolayoutId = ResourceUtils.getResourceId(this, "id", "infolayout");
			if (infolayoutId != -1) {
				RelativeLayout infoLayout = (RelativeLayout)findViewById(infolayoutId);

				String aurl = "";
				if (fmdata != null) {
					try {
						aurl = fmdata.getString("aurl");
					}catch (Exception e) {
					}
				}
				infoLayout.setTag(aurl);

				infoLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The target is opened before the click event is sent and the activity
						// finishes.
						openCampaignTarget ();
						sendClickEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}
		}catch (Exception e) {}
	}

	/**
	 * Sets up the full layout: "nh" title, "nd" subtitle, a static image or animated GIF, and an
	 * action button whose visibility follows "sa". When the button is hidden, the image takes its
	 * click. Cancel reports a click or a dismiss event depending on hasRated.
	 */
	private void setupFullView () {
		JSONObject fmdata = null;
		try {
			fmdata = new JSONObject(campaignData);
		}catch (Exception e) {}
		try {
			String title = "";
			int hederTitleId = ResourceUtils.getResourceId(this, "id", "headerTitle");
			if (hederTitleId != -1) {
				TextView titleText = (TextView)findViewById(hederTitleId);
				if (fmdata != null) {
					try {
						title = fmdata.getString("nh");
					}catch (Exception e) {
					}
				}
				titleText.setText(title);
			}

			String subTitle = "";
			int textViewId = ResourceUtils.getResourceId(this, "id", "headerSubTitle");
			if (textViewId != -1) {
				TextView textView = (TextView)findViewById(textViewId);
				if (fmdata != null) {
					try {
						subTitle = fmdata.getString("nd");
					}catch (Exception e) {
					}
				}
				textView.setText(subTitle);
			}

			// title and subTitle stay "" when their keys are missing or the lookups fail; if both
			// are empty, textView1 is hidden.
			if ((title == null || title.length() <=0) && (subTitle == null || subTitle.length() <= 0)) {
				int textviewId2 = ResourceUtils.getResourceId(this, "id", "textView1");
				TextView textView2 = (TextView)findViewById(textviewId2);
				textView2.setVisibility(View.INVISIBLE);
			}

			int expandedImgId = ResourceUtils.getResourceId(this, "id", "expandedImg");
			if (expandedImgId != -1) {
				try {
					ImageView expandedImg = (ImageView)findViewById(expandedImgId);
					// The image view is shown only when a bitmap was decoded, otherwise removed
					// from layout.
					if (mCampaignImg1 != null) {
						BitmapDrawable background = new BitmapDrawable(mCampaignImg1);
						expandedImg.setBackgroundDrawable(background);
						expandedImg.setVisibility(View.VISIBLE);
					}else {
						expandedImg.setVisibility(View.GONE);
					}
				}catch (Exception e) {}
			}
			
			int expandedGifId = ResourceUtils.getResourceId(this, "id", "expandedGif");
			if (expandedGifId != -1) {
				try {
					AnimatedGifImageView expandedImg = (AnimatedGifImageView)findViewById(expandedGifId);
					if (mCampaignGif1 != null) {
						
						expandedImg.setAnimatedGif(mCampaignGif1, AnimatedGifImageView.ScaleMode.STREACH_TO_FIT);
						
						expandedImg.setVisibility(View.VISIBLE);
						// View.animate() exists only from API 12, hence the version guard.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) { 
							expandedImg.animate();
						}
					}else {
						expandedImg.setVisibility(View.GONE);
					}
				}catch (Exception e) {}
			}

			
			int buttonId = ResourceUtils.getResourceId(this, "id", "actionButton");
			if (buttonId != -1) {
				Button actionButton = (Button)findViewById(buttonId);
				String aurl = "";
				if (fmdata != null) {
					try {
						aurl = fmdata.getString("aurl");
					}catch (Exception e) {
					}
				}
				actionButton.setTag(aurl);

				String buttonName = "";
				if (fmdata != null) {
					try {	
						buttonName = fmdata.getString("at");
					}catch (Exception e) {
					}
				}
				if (buttonName != null && buttonName.length() > 0) {
					actionButton.setText(buttonName);
				}
				
				// Check option
				boolean bShowAtBtn = true;
				if (fmdata != null) {
					try {	
						bShowAtBtn = fmdata.getBoolean("sa");
					}catch (Exception e) {
					}
				}

				
				if (bShowAtBtn) {
					actionButton.setVisibility(View.VISIBLE);
				}else {
					// INVISIBLE keeps the button's space in the layout while the expanded image
					// takes over its click.
					actionButton.setVisibility(View.INVISIBLE);

					ImageView clikImage = (ImageView)findViewById(expandedImgId);
					if(clikImage != null){
						clikImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openCampaignTarget ();
								sendClickEvent();
								isCmpgVisible = false;
								finish();
							}
						});
					}
				}

				// The action button keeps its handler even when it is invisible.
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openCampaignTarget ();
						sendClickEvent();
						isCmpgVisible = false;
						finish();
					}
				});
			}

			int cancelButtonId = ResourceUtils.getResourceId(this, "id", "cancelButton");
			if (cancelButtonId != -1) {
				ImageView cancelButton = (ImageView)findViewById(cancelButtonId);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// hasRated picks which event the cancel button reports; either one sets
						// isUserEventSent.
						if (hasRated) {
							sendClickEvent();
						}else {
							sendDismissEvent();
						}
						isCmpgVisible = false;
						finish();
					}
				});
			}
		}catch (Exception e) {}
	}

	/**
	 * Reads the campaign id, the JSON and the image bytes from the intent, then chooses one layout
	 * and its setup method by comparing campaignResId with looked-up layout ids.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			isCmpgVisible = true;
			// Window features must be requested before setContentView, which runs further down.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// getInt returns 0 when "resid" is absent; the value is widened into the long
				// field.
				campaignResId = extras.getInt("resid");

				campaignId = extras.getString("cmpid");
				campaignData = extras.getString("cmpdata");
				campaignData = DeviceUtils.replaceCustomVariables(campaignData, getApplicationContext());

				try {
					// A missing extra gives a null array, whose length access throws into the
					// catch and leaves the bitmap null.
					byte[] image1 = getIntent().getByteArrayExtra("cmpimg1");
					mCampaignImg1 = BitmapFactory.decodeByteArray(image1 , 0, image1.length);	
				}catch (Exception e) {
				}

				try {
					byte[] image2 = getIntent().getByteArrayExtra("cmpimg2");
					mCampaignImg2 = BitmapFactory.decodeByteArray(image2 , 0, image2.length);
				}catch (Exception e) {
				}

				try {
					mCampaignGif1 = getIntent().getByteArrayExtra("cmpimg3");
				}catch (Exception e) {
				}
			}

			int fullViewResId = ResourceUtils.getResourceId(this, "layout", "appice_sdk_inappfullview");
			int mimiViewResId = ResourceUtils.getResourceId(this, "layout", "appice_sdk_inappminiview");
			int headerViewResId = ResourceUtils.getResourceId(this, "layout", "appice_sdk_inappheaderview");
			int footerViewResId = ResourceUtils.getResourceId(this, "layout", "appice_sdk_inappfooterview");
			int ratingViewResId = ResourceUtils.getResourceId(this, "layout", "appice_sdk_ratingview");
			int surveyViewResId = ResourceUtils.getResourceId(this, "layout", "appice_sdk_inappsurveyview");

			// Mini, header and footer layouts share setupHeaderView; if no id matches, no content
			// view is set and the activity stays blank.
			if (fullViewResId != -1 && campaignResId == fullViewResId) {
				setContentView(fullViewResId);
				setupFullView();
			}else if (campaignResId == mimiViewResId || campaignResId == headerViewResId || campaignResId == footerViewResId) {
				setContentView((int)campaignResId);
				setupHeaderView();
			}else if (ratingViewResId != -1 && campaignResId == ratingViewResId) { 
				setContentView(ratingViewResId);
				setupRatingView();
			}else if (surveyViewResId != -1 && campaignResId == surveyViewResId) {
				setContentView(surveyViewResId);
				setupSurveyView();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// If no button already sent an event, destruction counts as a dismissal.
		super.onDestroy();
		try {
			isCmpgVisible = false;
			if (!isUserEventSent) {
				sendDismissEvent();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Back is swallowed without calling super, so the campaign closes only through its own
	 * controls.
	 */
	@Override
	public void onBackPressed() {   
		try {
			// do nothing.
		}catch (Exception e) {}
	}

	public void openBrowser(String url) {
		try {

			if (!url.startsWith("https://") && !url.startsWith("http://")) {
				url = "http://" + url;
			}
			Intent openURL = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the browser start in its own task.
			openURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			openURL.setData(Uri.parse(url));
			startActivity(openURL);
		}catch (Exception e) {
		}
	}
}
