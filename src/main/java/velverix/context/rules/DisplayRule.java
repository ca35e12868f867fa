/*
 * Parses one display-rule configuration from JSON and decides whether it applies to the current
 * event, place, time and user, and whether a display is still allowed. The constructor fills the
 * fields once. The public match methods then test the "what", "where", "when" and "who" rule
 * arrays against a ContextData, and isMatching requires every configured dimension to pass.
 * recordEvent writes per-rule counters into whatRules, and later checkWhat calls read them, so it
 * should run before matching whenever those counters matter. shouldShow separately applies the
 * date window, the foreground check, the show limit and the activity-range limit.
 */
package velverix.context.rules;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.ContextApplication;
import velverix.activitysdk.ContextData;
import velverix.analytics.handler.AnalyticsHelper;

/**
 * Holds one rule's parsed settings. Every field keeps its declared default when its key is missing
 * or malformed. Almost every method swallows exceptions and returns a negative result instead of
 * throwing.
 */
@SuppressWarnings("ALL")
public class DisplayRule
{
    private long lastShown=-1;
    private String sessionId="";
    /**
     * The whole parsed JSON object, or null when the input string could not be parsed at all.
     */
    private JSONObject rawConfig=null;

    /**
     * Text form of the "data" object; it stays empty when the key is missing or the object has no
     * entries.
     */
    private String dataJson="";

    private String id="";
    private String trackingId="";
    private String type="";
    /**
     * Dates from "ed" and "sd"; -1 means unset. isExpired acts only when both are positive, and
     * shouldShow checks the window whenever startDate is positive (its end only when set).
     */
    private long endDate=-1;
    private long startDate=-1;
    /**
     * From fre.show: either "always" or a decimal count, which getShowLimit and shouldShow turn
     * into a display limit.
     */
    private String showMode="";
    /**
     * rangeStatus ("lt" or "gt"), rangeValue and pastDays are kept as strings and parsed only
     * inside shouldShow, where an unparsable value disables the range gate.
     */
    private String rangeStatus="";
    private String rangeValue="";
    private String pastDays="";
    /**
     * Interval amount paired with the unit code in intervalUnit ("hh", "mm" or "ss");
     * getIntervalMillis combines the two into milliseconds.
     */
    private int interval=0;
    private String intervalUnit="";
    /**
     * When true, every weekday passes in matchesWhen; otherwise the days list must contain today.
     */
    private boolean allWeek=false;

    /**
     * Weekday numbers compared against Calendar.DAY_OF_WEEK minus one, so 0 is Sunday and 6 is
     * Saturday. It stays null when "days" is missing or empty.
     */
    private ArrayList<Integer> days=null;

    /**
     * allDay bypasses the hour window. Otherwise startTime and endTime are hours of day compared
     * inclusively with Calendar.HOUR_OF_DAY, and -1 means unset.
     */
    private boolean allDay=false;
    private int startTime=-1;
    private int endTime=-1;
    /**
     * Rule arrays from the "aud" object. Each is assigned only when its array is present and
     * non-empty, so null means that dimension is absent.
     */
    private JSONArray whenRules=null;
    private JSONArray whereRules=null;
    private JSONArray whatRules=null;
    private JSONArray whoRules=null;

    /**
     * Parsing happens once, here. A malformed string leaves every field at its default rather than
     * making construction fail.
     */
    public DisplayRule(final String json)
    {
        parseConfig(json);
    }

    private void parseConfig(final String json)
    {
        // The outer try catches a syntax error thrown by the JSONObject constructor. In that case
        // rawConfig stays null and all fields keep their defaults.
        try
        {
            final JSONObject object=new JSONObject(json);
            this.rawConfig=object;
            // Each key below is read in its own try, so one missing or mistyped key does not stop
            // the others from loading.
            if(object!=null && object.length()>0)
            {
                try
                {
                    this.id=object.getString("_id");
                } catch(Exception ex)
                {
                }
                try
                {
                    this.trackingId=object.getString("tid");
                } catch(Exception ex)
                {
                }
                try
                {
                    this.type=object.getString("t");
                } catch(Exception ex)
                {
                }
                try
                {
                    this.startDate=object.getLong("sd");
                } catch(Exception ex)
                {
                }
                try
                {
                    this.endDate=object.getLong("ed");
                } catch(Exception ex)
                {
                }
                try
                {
                    // The frequency settings sit in the nested "fre" object. If it is missing,
                    // this whole block is skipped and all six frequency fields keep their
                    // defaults.
                    final JSONObject fre=object.getJSONObject("fre");
                    if(fre!=null && fre.length()>0)
                    {
                        try
                        {
                            this.showMode=fre.getString("show");
                        } catch(Exception ex)
                        {
                        }
                        try
                        {
                            this.rangeStatus=fre.getString("rangeStatus");
                        } catch(Exception ex)
                        {
                        }
                        try
                        {
                            this.rangeValue=fre.getString("rangeValue");
                        } catch(Exception ex)
                        {
                        }
                        try
                        {
                            this.pastDays=fre.getString("pastDays");
                        } catch(Exception ex)
                        {
                        }
                        try
                        {
                            this.interval=fre.getInt("interval");
                        } catch(Exception e)
                        {
                        }
                        // Unlike the keys above, "iUnit" is read without its own try. A missing
                        // unit therefore jumps to the enclosing catch, but the five fields read
                        // before it remain set.
                        this.intervalUnit=fre.getString("iUnit");
                    }
                } catch(Exception ex)
                {
                }
                try
                {
                    this.allWeek=object.getBoolean("allweek");
                } catch(Exception e)
                {
                }
                try
                {
                    this.allDay=object.getBoolean("allday");
                } catch(Exception e)
                {
                }
                try
                {
                    // "time" holds the start and end hours. A missing "end" throws after startTime
                    // was stored, so startTime is set while endTime stays -1.
                    final JSONObject time=object.getJSONObject("time");
                    if(time!=null && time.length()>0)
                    {
                        try
                        {
                            this.startTime=time.getInt("start");
                        } catch(Exception e)
                        {
                        }
                        this.endTime=time.getInt("end");
                    }
                } catch(Exception e)
                {
                }
                try
                {
                    // The list is created before the loop. If an element is not an integer, the
                    // loop aborts into the catch and the list keeps only the entries added before
                    // it.
                    final JSONArray days=object.getJSONArray("days");
                    if(days!=null && days.length()>0)
                    {
                        this.days=new ArrayList<>();
                        for(int ii=0;ii<days.length();ii++)
                        {
                            // Values are stored as given, with no range check. matchesWhen only
                            // ever matches 0 to 6 against the calendar.
                            this.days.add(new Integer(days.getInt(ii)));
                        }
                    }
                } catch(Exception e)
                {
                }
                try
                {
                    // Audience rules live under "aud". Each of its four arrays is optional and is
                    // kept only when it is non-empty.
                    JSONObject aud=object.getJSONObject("aud");
                    if(aud!=null && aud.length()>0)
                    {
                        try
                        {
                            JSONArray where=aud.getJSONArray("where");
                            if(where!=null && where.length()>0)
                            {
                                whereRules=where;
                            }
                        } catch(Exception e)
                        {
                        }
                        try
                        {
                            JSONArray when=aud.getJSONArray("when");
                            if(when!=null && when.length()>0)
                            {
                                whenRules=when;
                            }
                        } catch(Exception e)
                        {
                        }
                        try
                        {
                            JSONArray who=aud.getJSONArray("who");
                            if(who!=null && who.length()>0)
                            {
                                whoRules=who;
                            }
                        } catch(Exception e)
                        {
                        }
                        // "what" is read without its own try. A missing array throws into the
                        // enclosing catch, but where, when and who have already been stored by
                        // then.
                        final JSONArray what=aud.getJSONArray("what");
                        if(what!=null && what.length()>0)
                        {
                            whatRules=what;
                        }
                    }
                } catch(Exception e)
                {
                }
                // "data" is read last and unguarded. A missing key is absorbed by the outermost
                // catch after every other field has been filled.
                final JSONObject jsonObject=object.getJSONObject("data");
                if(jsonObject!=null && jsonObject.length()>0)
                {
                    dataJson=jsonObject.toString();
                }
            }

        } catch(Exception ex)
        {
        }
    }

    /**
     * Returns the parsed object itself, not a copy. It is null when parsing failed.
     */
    public JSONObject getRawConfig()
    {
        return rawConfig;
    }

    public void setLastShown(long lastShown)
    {
        this.lastShown=lastShown;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId=sessionId;
    }

    /**
     * Reports expiry only when both dates are set. With either date unset, this method never
     * reports the rule as expired.
     */
    public boolean isExpired()
    {
        boolean isExp=false;
        try
        {
            long endDate=this.endDate;
            long startDate=this.startDate;
            if(endDate>0 && startDate>0)
            {
                // The current time is shifted by the default zone's offset before it is compared
                // with endDate. For a zone at UTC+5:30 the offset is 19,800,000 ms, so now runs
                // 5.5 hours ahead of plain epoch milliseconds.
                long offSet=TimeZone.getDefault().getOffset(System.currentTimeMillis());
                long now=System.currentTimeMillis()+offSet;
                if(now>endDate)
                {
                    isExp=true;
                }
            }
        } catch(Exception ex)
        {
        }
        return isExp;
    }

    public String getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public int getShowLimit()
    {
        int limit=0;
        try
        {
            // Maps showMode to a numeric limit: "always" gives -1, "3" gives 3, and an empty or
            // non-numeric value gives 0 because the failed parse leaves the initial value.
            limit=showMode.equalsIgnoreCase("always")?-1:Integer.parseInt(showMode);
        } catch(Exception ex)
        {
        }
        return limit;
    }

    /**
     * Marks the matching "what" rules as triggered by the given event and bumps their counters.
     */
    public void recordEvent(final ContextData contextData)
    {
        try
        {
            // The hasWhat call already implies the two later conditions. The block runs only when
            // there is at least one "what" rule to update.
            if(hasWhat() && whatRules!=null && whatRules.length()>0)
            {
                // Rules are collected into a new array in their original order. Only those whose
                // operand equals the event name, ignoring case, are changed.
                JSONArray updated=new JSONArray();
                for(int ii=0;ii<whatRules.length();ii++)
                {
                    JSONObject jsonObject=whatRules.getJSONObject(ii);
                    if(jsonObject!=null && jsonObject.getString("operand").equalsIgnoreCase(contextData.getEventName()))
                    {
                        // Marks the rule as seen (cstate) and adds one to ccount, starting from 0
                        // when absent, so a first call stores 1. It also stamps ctime in epoch
                        // seconds. checkWhat reads all three values on its counter path.
                        jsonObject.put("cstate",true);
                        int count=0;
                        try
                        {
                            count=jsonObject.getInt("ccount");
                        } catch(Exception ex)
                        {
                        }
                        jsonObject.put("ccount",count+1);
                        jsonObject.put("ctime",System.currentTimeMillis()/1000L);
                    }
                    // Every rule, changed or not, goes into the new array, so rules that did not
                    // match keep their position.
                    updated.put(jsonObject);
                }
                whatRules=updated;
            }
        } catch(Exception ex)
        {
        }
    }

    /**
     * Reports whether any time-of-week setting exists. isMatching uses the result to decide
     * whether the "when" dimension counts.
     */
    public boolean isWhenValid()
    {
        boolean check=false;
        try
        {
            boolean hasWhen=false;
            if(whenRules!=null && whenRules.length()>0)
            {
                hasWhen=true;
            }
            // The terms are tried left to right. If hasWhen, allWeek and allDay are all false and
            // days was never set, days.size() throws and the catch leaves the result false. The
            // last term needs both hour bounds to be set.
            if(hasWhen || allWeek || allDay || ((!allWeek) && (days.size()>0))
                    || ((!allDay) && (startTime!=-1) && (endTime!=-1)))
            {
                check=true;
            }
        } catch(Exception ex)
        {
        }
        return check;
    }

    /**
     * Reports presence only. parseConfig stores only non-empty arrays, but recordEvent can replace
     * whatRules, so the length is checked again here.
     */
    public boolean hasWhat()
    {
        boolean check=false;
        try
        {
            if(whatRules!=null && whatRules.length()>0)
            {
                check=true;
            }
        } catch(Exception ex)
        {
        }
        return check;
    }

    public boolean hasWhere()
    {

        boolean check=false;
        try
        {
            if(whereRules!=null && whereRules.length()>0)
            {
                check=true;
            }
        } catch(Exception ex)
        {
        }
        return check;
    }

    public boolean hasWho()
    {
        boolean check=false;
        try
        {
            if(whoRules!=null && whoRules.length()>0)
            {
                check=true;
            }
        } catch(Exception ex)
        {
        }
        return check;
    }

    /**
     * Passes when there are no "what" rules. Otherwise checkWhat must accept both the event name
     * and the event's data string.
     */
    public boolean matchesEvent(final ContextData contextData)
    {
        boolean check=false;
        try
        {
            boolean hasWhat=hasWhat();
            if(!hasWhat)
            {
                check=true;
            } else
            {
                if(whatRules!=null && whatRules.length()>0)
                {
                    // Any exception from the context getters is caught, leaving the result false.
                    check=checkWhat(whatRules,contextData.getEventName(),contextData.getEventData());
                }
            }
        } catch(Exception ex)
        {
        }
        return check;
    }

    /**
     * Combines three tests that must all pass: weekday, hour window and the "when" rule array.
     * Each test passes when its "all" flag is set or its setting is absent, except the hour
     * window. That window fails when allDay is false and either bound is unset.
     */
    public boolean matchesWhen()
    {
        boolean isDayValid=false;
        boolean isTimeValid=false;
        boolean isAudPropValid=false;
        boolean result=false;
        try
        {
            final Calendar cal=Calendar.getInstance();
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). A stored day 0 therefore
            // matches Sunday and 6 matches Saturday, because of the +1 below.
            int dayOfWeek=cal.get(Calendar.DAY_OF_WEEK);
            int hour=cal.get(Calendar.HOUR_OF_DAY);

            if(!allWeek)
            {
                // When allWeek is false and days is null, this loop throws and the catch returns
                // false.
                for(Integer iday: days)
                {
                    if(dayOfWeek==(iday+1))
                    {
                        isDayValid=true;
                        break;
                    }
                }
            } else
            {
                isDayValid=true;
            }

            if(allDay)
            {
                isTimeValid=true;
            } else
            {
                // Both bounds are inclusive on the hour. With start 9 and end 17, any time from
                // 09:00 to 17:59 passes, while 08:59 and 18:00 fail.
                if(startTime!=-1 && hour>=startTime)
                {
                    if(endTime!=-1 && hour<=endTime)
                    {
                        isTimeValid=true;
                    }
                }
            }
            if(whenRules!=null && whenRules.length()>0)
            {
                if(whenRules!=null && whenRules.length()>0)
                {
                    // checkWhen passes if any one of its windows passes, unlike the AND used for
                    // the other dimensions.
                    isAudPropValid=checkWhen(whenRules);
                }

            } else
            {
                isAudPropValid=true;
            }

            if(isDayValid && isTimeValid && isAudPropValid)
            {
                result=true;
            }
        } catch(Exception ex)
        {
        }
        return result;
    }

    /**
     * Passes when there are no "where" rules. Otherwise the decision is left to checkWhere with
     * the caller's context.
     */
    public boolean matchesLocation(final ContextData contextData)
    {
        boolean check=false;
        try
        {
            boolean hasWhere=hasWhere();
            if(!hasWhere)
            {
                check=true;
            } else
            {
                if(whereRules!=null && whereRules.length()>0)
                {
                    check=checkWhere(whereRules,contextData);
                }
            }
        } catch(Exception ex)
        {
        }
        return check;
    }

    /**
     * Same shape as the other match methods: no "who" rules means a pass, and present rules must
     * all satisfy checkCondition.
     */
    public boolean matchesWho(final ContextData contextData)
    {
        boolean check=false;
        try
        {
            boolean hasWho=hasWho();
            if(!hasWho)
            {
                check=true;
            } else
            {
                if(whoRules!=null && whoRules.length()>0)
                {
                    check=checkWho(whoRules,contextData);
                }
            }
        } catch(Exception ex)
        {
        }
        return check;
    }

    /**
     * Converts interval and intervalUnit to milliseconds. It returns -1 when the unit is empty or
     * is not one of "hh", "mm" or "ss".
     */
    public long getIntervalMillis()
    {
        long time=-1;
        try
        {
            if(intervalUnit!=null && intervalUnit.length()>0)
            {
                switch(intervalUnit)
                {
                    case "hh":
                        // Worked example: interval 2 with "hh" gives 2*60 = 120, then 7,200
                        // seconds, and the final *1000 yields 7,200,000 ms. The first multiply is
                        // int arithmetic, widened to long on assignment.
                        time=interval*60;
                        time=time*60;
                        break;
                    case "mm":
                        time=interval;
                        time=time*60;
                        break;
                    case "ss":
                        time=interval;
                        break;
                    default:
                        // An unknown unit returns -1 immediately and skips the
                        // seconds-to-milliseconds step below.
                        return time;
                }
                // All three cases leave a number of seconds in time at this point. The multiply
                // here is done on the long.
                time=time*1000;
            }
        } catch(Exception e)
        {
        }
        return time;
    }

    /**
     * Counts the configured dimensions (maxSize) and the matching ones (curSize) and requires the
     * two to be equal. A rule with no dimensions at all therefore matches every event. Example:
     * what and where configured, the event matches but the location does not, giving maxSize 2,
     * curSize 1 and false.
     */
    public boolean isMatching(final ContextData contextData)
    {
        boolean check=false;
        try
        {
            // maxSize and curSize each grow by at most one per dimension, so both stay between 0
            // and 4.
            int maxSize=0;
            int curSize=0;
            boolean hasWhat=hasWhat();
            boolean hasWhere=hasWhere();
            // "when" counts if any time setting exists, checked through isWhenValid rather than a
            // plain array-presence test.
            boolean hasWhen=isWhenValid();
            boolean hasWho=hasWho();
            if(hasWhat)
            {
                maxSize++;
                if(matchesEvent(contextData))
                {
                    curSize++;
                }
            }
            if(hasWhere)
            {
                maxSize++;
                if(matchesLocation(contextData))
                {
                    curSize++;
                }
            }
            if(hasWhen)
            {
                maxSize++;
                // matchesWhen reads only the clock and the stored settings, not the context.
                if(matchesWhen())
                {
                    curSize++;
                }
            }
            if(hasWho)
            {
                maxSize++;
                if(matchesWho(contextData))
                {
                    curSize++;
                }
            }
            if(maxSize==curSize)
            {
                check=true;
            }

        } catch(Exception e)
        {
        }
        return check;
    }


    /**
     * Returns 0 when there are no "who" rules or all of them pass. It returns -1 when any checked
     * rule fails, and -2 when a rule uses an operand outside the short list that checkFilters
     * accepts.
     */
    public int countMatchingWho(final ContextData contextData)
    {
        int res=0;
        try
        {
            boolean hasWho=hasWho();
            if(!hasWho)
            {
                res=0;
            } else
            {
                if(whoRules!=null && whoRules.length()>0)
                {
                    res=checkFilters(whoRules,contextData);
                }
            }
        } catch(Exception ex)
        {
        }
        return res;
    }

    /**
     * ANDs one boolean per usable rule. A rule adds nothing, and is ignored, if it has an empty
     * operand or operator, uses an operator other than "eq", or throws while being read. No
     * entries at all means true.
     */
    private boolean checkWhat(final JSONArray whatRules,final String event,final String eventData)
    {
        boolean check=false;
        ArrayList<Boolean> checks=new ArrayList<>();
        try
        {
            if(whatRules!=null && whatRules.length()>0)
            {
                for(int ii=0;ii<whatRules.length();ii++)
                {
                    try
                    {
                        JSONObject jsonObject=whatRules.getJSONObject(ii);
                        if(jsonObject!=null)
                        {
                            boolean process=true;
                            boolean hasProcess=false;
                            String operand=jsonObject.getString("operand");
                            String operator=jsonObject.getString("operator");

                            if(operand!=null && operand.length()>0 && operator!=null)
                            {
                                if(operator.length()>0)
                                {
                                    try
                                    {
                                        // "process" is optional. Its mere presence selects the
                                        // counter-based path below, and an explicit false makes
                                        // the rule pass outright.
                                        process=jsonObject.getBoolean("process");
                                        hasProcess=true;
                                    } catch(Exception ex)
                                    {
                                    }
                                    if(!process)
                                    {
                                        checks.add(new Boolean(true));
                                    } else
                                    {
                                        if(operator.equalsIgnoreCase("eq"))
                                        {
                                            // "value" must be a boolean. A missing or non-boolean
                                            // value throws, and the per-rule catch skips the rule.
                                            boolean val=jsonObject.getBoolean("value");
                                            if(!hasProcess)
                                            {
                                                // Rules without a "process" flag only look at the tracked event list
                                                if(val)
                                                {
                                                    // With value true, whatCheck must find the operand
                                                    // in the tracked event list. Value false inverts
                                                    // this, so the rule passes only when the event is
                                                    // not listed.
                                                    if(whatCheck(operand))
                                                    {
                                                        checks.add(new Boolean(true));
                                                    } else
                                                    {
                                                        checks.add(new Boolean(false));
                                                    }
                                                } else
                                                {
                                                    if(whatCheck(operand))
                                                    {
                                                        checks.add(new Boolean(false));
                                                    } else
                                                    {
                                                        checks.add(new Boolean(true));
                                                    }
                                                }
                                            } else
                                            {
                                                // The counter path needs four conditions. cstate is
                                                // set by recordEvent and defaults to false, so a
                                                // rule with value false passes this part only until
                                                // its event is recorded.
                                                boolean stateMatch=jsonObject.optBoolean("cstate",false)==val;

                                                boolean countMatch=false;
                                                try
                                                {
                                                    // scount and ccount are summed and compared with the
                                                    // required count. With count 3, scount 1 and ccount
                                                    // 2, the sum of 3 meets it. A missing count defaults
                                                    // to 0, which any non-negative sum meets.
                                                    int count=jsonObject.optInt("count",0);
                                                    if(jsonObject.optInt("scount")+jsonObject.optInt("ccount",0)>=count)
                                                    {
                                                        countMatch=true;
                                                    }
                                                } catch(Exception ex)
                                                {
                                                }

                                                // Enough time must have passed since the referenced event (or the start date)
                                                boolean sinceMatch=false;
                                                try
                                                {
                                                    long sinceTime=0;
                                                    String sinceEvent="";
                                                    JSONObject since=jsonObject.optJSONObject("since");
                                                    if(since!=null && since.length()>0)
                                                    {
                                                        // since.time is a number of seconds to wait. A value
                                                        // of 0, or no "since" object, turns the wait off.
                                                        sinceTime=since.optInt("time");
                                                        sinceEvent=since.optString("event","");
                                                    }
                                                    if(sinceTime<=0)
                                                    {
                                                        sinceMatch=true;
                                                    } else
                                                    {
                                                        long eventTime=0;
                                                        long checkTime=0;
                                                        // Without a named event, the rule's own etime is
                                                        // used first, then its ctime. With a named event,
                                                        // only the first entry of whatRules is consulted,
                                                        // and only when its operand equals that name.
                                                        if(sinceEvent==null || sinceEvent.length()<=0)
                                                        {
                                                            eventTime=jsonObject.optLong("etime");
                                                            checkTime=jsonObject.optLong("ctime");
                                                        } else
                                                        {
                                                            try
                                                            {
                                                                JSONObject first;
                                                                if(this.whatRules!=null && this.whatRules.length()>0
                                                                        && (first=this.whatRules.getJSONObject(0))!=null
                                                                        && first.optString("operand").equalsIgnoreCase(sinceEvent))
                                                                {
                                                                    eventTime=first.optLong("etime");
                                                                    checkTime=first.optLong("ctime");
                                                                }
                                                            } catch(Exception ex)
                                                            {
                                                                checkTime=0;
                                                            }
                                                        }
                                                        // Worked example: sinceTime 3600 with an etime 4000
                                                        // seconds before now gives 4000 >= 3600, so the wait
                                                        // is over. When both timestamps are 0 the test falls
                                                        // back to startDate, and it fails when startDate is
                                                        // unset.
                                                        if(eventTime>0)
                                                        {
                                                            sinceMatch=System.currentTimeMillis()/1000L-eventTime>=sinceTime;
                                                        } else if(checkTime>0)
                                                        {
                                                            sinceMatch=System.currentTimeMillis()/1000L-checkTime>=sinceTime;
                                                        } else
                                                        {
                                                            sinceMatch=startDate>0 && System.currentTimeMillis()/1000L-startDate/1000L>=sinceTime;
                                                        }
                                                    }
                                                } catch(Exception ex)
                                                {
                                                }

                                                // Segment conditions on the event payload
                                                boolean segmentMatch=false;
                                                try
                                                {
                                                    JSONObject segment=jsonObject.optJSONObject("segment");
                                                    JSONObject data=null;
                                                    int length=0;
                                                    // The event payload is parsed as a JSON object. Its
                                                    // key count drives the size test and its keys drive
                                                    // the have, nhave and check tests. A malformed
                                                    // payload throws here and leaves segmentMatch false.
                                                    if(eventData!=null && eventData.length()>0)
                                                    {
                                                        data=new JSONObject(eventData);
                                                        length=data.length();
                                                    }
                                                    // A missing or empty segment means the payload is
                                                    // not examined at all.
                                                    if(segment==null || segment.length()<=0)
                                                    {
                                                        segmentMatch=true;
                                                    } else
                                                    {
                                                        boolean sizeMatch=true;
                                                        try
                                                        {
                                                            // Compares the payload's key count with c. Data
                                                            // {"a":1,"b":2} with op "gte" and c 2 gives 2 >= 2,
                                                            // which is true. An unknown op leaves sizeMatch
                                                            // true.
                                                            JSONObject size=segment.optJSONObject("size");
                                                            if(size!=null && size.length()>0)
                                                            {
                                                                String op=size.getString("op");
                                                                int c=size.getInt("c");
                                                                switch(op)
                                                                {
                                                                    case "eq":
                                                                        sizeMatch=length==c;
                                                                        break;
                                                                    case "neq":
                                                                        sizeMatch=length!=c;
                                                                        break;
                                                                    case "lt":
                                                                        sizeMatch=length<c;
                                                                        break;
                                                                    case "lte":
                                                                        sizeMatch=length<=c;
                                                                        break;
                                                                    case "gt":
                                                                        sizeMatch=length>c;
                                                                        break;
                                                                    case "gte":
                                                                        sizeMatch=length>=c;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                        } catch(Exception ex)
                                                        {
                                                            sizeMatch=false;
                                                        }

                                                        boolean haveMatch=true;
                                                        try
                                                        {
                                                            // Every key listed in "have" must be present in the
                                                            // payload. A missing or empty payload fails as soon
                                                            // as the list has any entry.
                                                            JSONArray have=segment.optJSONArray("have");
                                                            if(have!=null && have.length()>0)
                                                            {
                                                                for(int jj=0;jj<have.length();jj++)
                                                                {
                                                                    if(!(data!=null && length>0 && data.has((String)have.get(jj))))
                                                                    {
                                                                        haveMatch=false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        } catch(Exception ex)
                                                        {
                                                            haveMatch=false;
                                                        }

                                                        boolean nhaveMatch=true;
                                                        try
                                                        {
                                                            // Any key listed in "nhave" that is found in the
                                                            // payload fails this test.
                                                            JSONArray nhave=segment.getJSONArray("nhave");
                                                            if(nhave!=null && nhave.length()>0)
                                                            {
                                                                for(int jj=0;jj<nhave.length();jj++)
                                                                {
                                                                    if(data!=null && length>0 && data.has((String)nhave.get(jj)))
                                                                    {
                                                                        nhaveMatch=false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        } catch(Exception ex)
                                                        {
                                                            nhaveMatch=false;
                                                        }

                                                        boolean checkMatch=true;
                                                        try
                                                        {
                                                            // Each key of "check" must exist in the payload. Its
                                                            // value must also satisfy compareValues with the
                                                            // condition's op and expected value "v", and the
                                                            // first miss stops the loop.
                                                            JSONObject conditions=segment.getJSONObject("check");
                                                            if(conditions!=null && conditions.length()>0)
                                                            {
                                                                Iterator<String> keys=conditions.keys();
                                                                if(keys!=null)
                                                                {
                                                                    while(keys.hasNext())
                                                                    {
                                                                        String key=keys.next();
                                                                        if(data==null || length<=0 || !data.has(key))
                                                                        {
                                                                            checkMatch=false;
                                                                            break;
                                                                        }
                                                                        JSONObject condition=conditions.getJSONObject(key);
                                                                        if(condition!=null)
                                                                        {
                                                                            String op=condition.getString("op");
                                                                            Object expected=condition.get("v");
                                                                            if(!compareValues(op,data.get(key),expected))
                                                                            {
                                                                                checkMatch=false;
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        } catch(Exception ex)
                                                        {
                                                            checkMatch=false;
                                                        }

                                                        segmentMatch=sizeMatch && haveMatch && nhaveMatch && checkMatch;
                                                    }
                                                } catch(Exception ex)
                                                {
                                                }

                                                // The rule passes only when state, count, wait and
                                                // segment all hold.
                                                if(stateMatch && countMatch && sinceMatch && segmentMatch)
                                                {
                                                    checks.add(new Boolean(true));
                                                } else
                                                {
                                                    checks.add(new Boolean(false));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch(Exception e)
                    {
                    }
                }
            }
            // A plain AND over the collected results: every entry must be true. The same tally
            // pattern recurs in checkWho and checkFilters.
            if(checks.size()>0)
            {
                int r=0;
                Iterator<Boolean> checkIterator=checks.iterator();
                while(checkIterator.hasNext())
                {
                    Boolean b=checkIterator.next();
                    if(b)
                    {
                        r++;
                    }
                }
                if(checks.size()==r)
                {
                    check=true;
                }
            } else
            {
                check=true;
            }
        } catch(Exception e)
        {
        }
        return check;
    }

    /**
     * Evaluates "when" rules against the current local hour, minute and second. Unlike the other
     * checkers, it passes when any collected window passes, and it also passes when no window was
     * collected.
     */
    private boolean checkWhen(final JSONArray whenRules)
    {
        boolean check=false;
        ArrayList<Boolean> checks=new ArrayList<>();
        try
        {
            String operand=null;
            String operator=null;
            int dayOfWeek=0;
            int hour=0;
            int minute=0;
            int second=0;
            final Calendar cal=Calendar.getInstance();
            dayOfWeek=cal.get(Calendar.DAY_OF_WEEK);
            hour=cal.get(Calendar.HOUR_OF_DAY);
            minute=cal.get(Calendar.MINUTE);
            second=cal.get(Calendar.SECOND);
            if(whenRules!=null && whenRules.length()>0)
            {
                for(int ii=0;ii<whenRules.length();ii++)
                {
                    try
                    {
                        JSONObject jsonObject=whenRules.getJSONObject(ii);
                        if(jsonObject!=null)
                        {
                            operand=jsonObject.getString("operand");
                            operator=jsonObject.getString("operator");
                            // "time" rules carry an array of "h0-h1" hour strings. Operator "in"
                            // means inside the window and any other operator means outside.
                            // "custom" rules carry a single such string and are always tested as
                            // inside.
                            if(operand.equalsIgnoreCase("time"))
                            {
                                final JSONArray value=jsonObject.getJSONArray("value");
                                if(value!=null && value.length()>0)
                                {
                                    boolean inRange=true;
                                    if(operator.equalsIgnoreCase("in"))
                                    {
                                        inRange=true;
                                    } else
                                    {
                                        inRange=false;
                                    }
                                    try
                                    {
                                        for(int jj=0;jj<value.length();jj++)
                                        {
                                            String val=value.getString(jj);
                                            // Each entry is split on "-" into two integer hours;
                                            // for example "9-17" gives h0 9 and h1 17. A
                                            // non-numeric part throws and abandons the remaining
                                            // entries of this rule, while earlier results stay
                                            // collected.
                                            String[] ts=val.split("-");
                                            if(ts!=null && ts.length>=2)
                                            {
                                                int h0=Integer.parseInt(ts[0]);
                                                int h1=Integer.parseInt(ts[1]);
                                                Boolean b=checkTimeWindow(operand,operator,inRange,hour,h0,minute,second,h1);
                                                checks.add(b);
                                            }
                                        }
                                    } catch(Exception ex)
                                    {
                                    }
                                }
                            } else if(operand.equalsIgnoreCase("custom"))
                            {
                                String value=jsonObject.getString("value");
                                if(value!=null && value.length()>0)
                                {
                                    String[] ts=value.split("-");
                                    if(ts!=null && ts.length>=2)
                                    {
                                        // checkTimeWindow only checks that operator is non-empty,
                                        // so a "custom" window is always tested as inside.
                                        Boolean b=checkTimeWindow(operand,operator,true,hour,Integer.parseInt(ts[0]),minute,second,Integer.parseInt(ts[1]));
                                        checks.add(b);
                                    }
                                }
                            }

                        }
                    } catch(Exception ex)
                    {
                    }
                }
            }
            if(checks.size()>0)
            {
                int r=0;
                Iterator<Boolean> checkIterator=checks.iterator();
                while(checkIterator.hasNext())
                {
                    Boolean b=checkIterator.next();
                    if(b)
                    {
                        r++;
                    }
                }
                // A single true window is enough.
                if(r>0)
                {
                    check=true;
                }
            } else
            {
                check=true;
            }
        } catch(Exception ex)
        {
        }
        return check;
    }

    /**
     * Evaluates "where" rules in three categories (Location, Geo and Network) and requires every
     * collected result to be true. With no collected results it passes.
     */
    private boolean checkWhere(final JSONArray whereRules,final ContextData contextData)
    {
        boolean check=false;
        ArrayList<Boolean> checks=new ArrayList<>();
        try
        {
            String operand=null;
            String operator=null;
            String category=null;
            JSONArray value=null;
            JSONObject jsonObject=null;
            // The location type is read once up front. If it converts to an empty string, no rule
            // is examined and the method passes.
            String loc=contextData.getLocationType().toString();
            if(whereRules!=null && whereRules.length()>0)
            {
                if(loc!=null && loc.length()>0)
                {
                    for(int ii=0;ii<whereRules.length();ii++)
                    {
                        try
                        {
                            jsonObject=whereRules.getJSONObject(ii);
                            if(jsonObject!=null)
                            {
                                operand=jsonObject.getString("operand");
                                operator=jsonObject.getString("operator");
                                category=jsonObject.getString("category");
                                if(operand!=null && operand.length()>0)
                                {
                                    if(operator!=null && operator.length()>0)
                                    {
                                        // Location rules compare the context's location type,
                                        // ignoring case, with the listed values. "in" needs a
                                        // match and "nin" needs none. Other operators add nothing.
                                        if(category.equalsIgnoreCase("Location"))
                                        {
                                            value=jsonObject.getJSONArray("value");
                                            loc=contextData.getLocationType().toString();
                                            if(loc!=null && loc.length()>0)
                                            {
                                                if(value!=null && value.length()>0)
                                                {
                                                    boolean found=false;
                                                    boolean notFound=true;
                                                    for(int jj=0;jj<value.length();jj++)
                                                    {
                                                        String val=value.getString(jj);
                                                        if(operator.equalsIgnoreCase("in"))
                                                        {
                                                            if(loc.equalsIgnoreCase(val))
                                                            {
                                                                found=true;
                                                                break;
                                                            }
                                                        } else if(operator.equalsIgnoreCase("nin"))
                                                        {
                                                            if(loc.equalsIgnoreCase(val))
                                                            {
                                                                notFound=false;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if(operator.equalsIgnoreCase("in"))
                                                    {
                                                        if(found)
                                                        {
                                                            checks.add(new Boolean(true));
                                                        } else
                                                        {
                                                            checks.add(new Boolean(false));
                                                        }
                                                    } else if(operator.equalsIgnoreCase("nin"))
                                                    {
                                                        if(notFound)
                                                        {
                                                            checks.add(new Boolean(true));
                                                        } else
                                                        {
                                                            checks.add(new Boolean(false));
                                                        }
                                                    }
                                                }
                                            }
                                        } else if(category.equalsIgnoreCase("Geo"))
                                        {
                                            value=jsonObject.getJSONArray("value");
                                            JSONObject geomData=contextData.getGeoMetricsData();
                                            if(geomData!=null && geomData.length()>0)
                                            {
                                                // Geo rules look up the metrics key equal to the
                                                // operand, ignoring case, and compare its string
                                                // value with the list in the same in/nin way. A
                                                // non-string value throws on the cast, and that key
                                                // adds nothing.
                                                Iterator<String> keys=geomData.keys();
                                                if(keys!=null && keys.hasNext())
                                                {
                                                    while(keys.hasNext())
                                                    {
                                                        String k=keys.next();
                                                        if(k.equalsIgnoreCase(operand))
                                                        {
                                                            try
                                                            {
                                                                String v=(String)geomData.get(k);
                                                                if(value!=null && value.length()>0 && v!=null)
                                                                {
                                                                    boolean found=false;
                                                                    boolean notFound=true;
                                                                    for(int jj=0;jj<value.length();jj++)
                                                                    {
                                                                        String val=value.getString(jj);
                                                                        if(operator.equalsIgnoreCase("in"))
                                                                        {
                                                                            if(val.equalsIgnoreCase(v))
                                                                            {
                                                                                found=true;
                                                                                break;
                                                                            }
                                                                        } else if(operator.equalsIgnoreCase("nin"))
                                                                        {
                                                                            if(val.equalsIgnoreCase(v))
                                                                            {
                                                                                notFound=false;
                                                                                break;
                                                                            }
                                                                        }
                                                                    }
                                                                    if(operator.equalsIgnoreCase("in"))
                                                                    {
                                                                        if(found)
                                                                        {
                                                                            checks.add(new Boolean(true));
                                                                        } else
                                                                        {
                                                                            checks.add(new Boolean(false));
                                                                        }
                                                                    } else if(operator.equalsIgnoreCase("nin"))
                                                                    {
                                                                        if(notFound)
                                                                        {
                                                                            checks.add(new Boolean(true));
                                                                        } else
                                                                        {
                                                                            checks.add(new Boolean(false));
                                                                        }
                                                                    }
                                                                }

                                                            } catch(Exception ex)
                                                            {
                                                            }
                                                        }
                                                    }
                                                }
                                            } else
                                            {
                                                // When geo data is unavailable but the rule lists
                                                // values, the rule counts as failed rather than
                                                // being skipped.
                                                if(value!=null && value.length()>0)
                                                {
                                                    checks.add(new Boolean(false));
                                                }
                                            }
                                        } else if(category.equalsIgnoreCase("Network"))
                                        {
                                            // Network rules: "roaming" compares getNetworkStatus
                                            // with a boolean value using "eq" or "ne".
                                            // "connection" matches the network type against a list
                                            // with "in" or "nin", ignoring case.
                                            if(operand.equalsIgnoreCase("roaming"))
                                            {
                                                if(operator.equalsIgnoreCase("eq"))
                                                {
                                                    boolean val=jsonObject.getBoolean("value");
                                                    if(contextData.getNetworkStatus()==val)
                                                    {
                                                        checks.add(new Boolean(true));
                                                    } else
                                                    {
                                                        checks.add(new Boolean(false));
                                                    }
                                                } else if(operator.equalsIgnoreCase("ne"))
                                                {
                                                    boolean val=jsonObject.getBoolean("value");
                                                    if(contextData.getNetworkStatus()!=val)
                                                    {
                                                        checks.add(new Boolean(true));
                                                    } else
                                                    {
                                                        checks.add(new Boolean(false));
                                                    }
                                                }
                                            } else if(operand.equalsIgnoreCase("connection"))
                                            {
                                                value=jsonObject.getJSONArray("value");
                                                String networkType=contextData.getNetworkType();
                                                if(value!=null && value.length()>0 && networkType!=null)
                                                {
                                                    boolean found=false;
                                                    boolean notFound=true;
                                                    for(int jj=0;jj<value.length();jj++)
                                                    {
                                                        String val=value.getString(jj);
                                                        if(operator.equalsIgnoreCase("in"))
                                                        {
                                                            if(val.equalsIgnoreCase(networkType))
                                                            {
                                                                found=true;
                                                                break;
                                                            }
                                                        } else if(operator.equalsIgnoreCase("nin"))
                                                        {
                                                            if(val.equalsIgnoreCase(networkType))
                                                            {
                                                                notFound=false;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if(operator.equalsIgnoreCase("in"))
                                                    {
                                                        if(found)
                                                        {
                                                            checks.add(new Boolean(true));
                                                        } else
                                                        {
                                                            checks.add(new Boolean(false));
                                                        }
                                                    } else if(operator.equalsIgnoreCase("nin"))
                                                    {
                                                        if(notFound)
                                                        {
                                                            checks.add(new Boolean(true));
                                                        } else
                                                        {
                                                            checks.add(new Boolean(false));
                                                        }
                                                    }
                                                }

                                            }
                                        }

                                    }
                                }
                            }
                        } catch(Exception ex)
                        {
                        }
                    }
                }
            }
            if(checks.size()>0)
            {
                int r=0;
                Iterator<Boolean> checkIterator=checks.iterator();
                while(checkIterator.hasNext())
                {
                    Boolean b=checkIterator.next();
                    if(b)
                    {
                        r++;
                    }
                }
                // Passes only when at least one result was collected and every collected result is
                // true.
                if(r>0 && checks.size()==r)
                {
                    check=true;
                }
            } else
            {
                check=true;
            }
        } catch(Exception e)
        {
        }
        return check;
    }

    /**
     * Each rule needs operand, operator, value and category keys. A missing key throws, and that
     * rule is skipped. All surviving results must be true, and no surviving results means true.
     */
    private boolean checkWho(final JSONArray whoRules,final ContextData contextData)
    {
        boolean check=false;
        ArrayList<Boolean> checks=new ArrayList<>();
        try
        {
            if(whoRules!=null && whoRules.length()>0 && contextData!=null)
            {
                for(int ii=0;ii<whoRules.length();ii++)
                {
                    try
                    {
                        JSONObject jsonObject=whoRules.getJSONObject(ii);
                        if(jsonObject!=null)
                        {
                            String operand=jsonObject.getString("operand");
                            String operator=jsonObject.getString("operator");
                            // The value is kept as a raw Object because its expected type depends
                            // on the operator. It is a list for in/nin, a boolean for exists, and
                            // a number or string otherwise.
                            Object value=jsonObject.get("value");
                            String category=jsonObject.getString("category");
                            if(operand!=null && operand.length()>0 && operator!=null && operator.length()>0)
                            {
                                boolean res=checkCondition(contextData,operand,operator,category,value);
                                checks.add(new Boolean(res));
                            }
                        }
                    } catch(Exception ex)
                    {
                    }
                }
            }
            if(checks.size()>0)
            {
                int r=0;
                Iterator<Boolean> checkIterator=checks.iterator();
                while(checkIterator.hasNext())
                {
                    Boolean b=checkIterator.next();
                    if(b)
                    {
                        r++;
                    }
                }
                if(checks.size()==r)
                {
                    check=true;
                }
            } else
            {
                check=true;
            }
        } catch(Exception e)
        {
        }
        return check;
    }

    /**
     * Same tally as checkWho, but only for the operands did, d, p, pv, r, av, ap and ac. The first
     * other operand returns -2 at once, even if earlier rules failed. Otherwise 0 means all passed
     * or none were checked, and -1 means at least one failed.
     */
    private int checkFilters(final JSONArray whoRules,final ContextData contextData)
    {
        boolean check=false;
        ArrayList<Boolean> checks=new ArrayList<>();
        try
        {
            if(whoRules!=null && whoRules.length()>0 && contextData!=null)
            {
                for(int ii=0;ii<whoRules.length();ii++)
                {
                    try
                    {
                        JSONObject jsonObject=whoRules.getJSONObject(ii);
                        if(jsonObject!=null)
                        {
                            String operand=jsonObject.getString("operand");
                            String operator=jsonObject.getString("operator");
                            Object value=jsonObject.get("value");
                            String category=jsonObject.getString("category");
                            if(operand!=null && operand.length()>0 && operator!=null && operator.length()>0)
                            {
                                if(operand.equalsIgnoreCase("did") || operand.equalsIgnoreCase("d") || operand.equalsIgnoreCase("p") ||
                                        operand.equalsIgnoreCase("pv") || operand.equalsIgnoreCase("r") ||
                                        operand.equalsIgnoreCase("av") || operand.equalsIgnoreCase("ap") ||
                                        operand.equalsIgnoreCase("ac"))
                                {
                                    boolean res=checkCondition(contextData,operand,operator,category,value);
                                    checks.add(new Boolean(res));
                                } else
                                {
                                    // The early return skips the remaining rules and the tally
                                    // below.
                                    return -2;
                                }
                            }
                        }
                    } catch(Exception ex)
                    {
                    }
                }
            }
            if(checks.size()>0)
            {
                int r=0;
                Iterator<Boolean> checkIterator=checks.iterator();
                while(checkIterator.hasNext())
                {
                    Boolean b=checkIterator.next();
                    if(b)
                    {
                        r++;
                    }
                }
                if(checks.size()==r)
                {
                    check=true;
                }
            } else
            {
                check=true;
            }
        } catch(Exception e)
        {
        }
        if(check)
        {
            return 0;
        }
        return -1;
    }

    /**
     * Resolves the user's actual value for the operand from the category's data source, then
     * applies the operator. Each failing test returns false early, and only falling through every
     * test reaches res=true. Any cast or lookup error also ends in false.
     */
    private boolean checkCondition(final ContextData contextData,final String operand,final String operator,final String category,Object value)
    {
        boolean res=false;
        try
        {
            Object v=null;
            String stringProp=null;

            // "atrisk" starts out with the string "True", so an eq against "true" passes unless a
            // Device lookup replaces it.
            if(operand.equalsIgnoreCase("atrisk"))
            {
                stringProp="True";
            }
            // Device values are read as strings into stringProp, matching the metrics key to the
            // operand ignoring case. A non-string value throws on the cast and leaves stringProp
            // unchanged.
            if(category.equalsIgnoreCase("Device"))
            {
                JSONObject deviceData=contextData.getDeviceMetricsData();
                if(deviceData!=null && deviceData.length()>0)
                {
                    Iterator<String> iterator=deviceData.keys();
                    if(iterator!=null && iterator.hasNext())
                    {
                        while(iterator.hasNext())
                        {
                            String k=iterator.next();
                            if(k.equalsIgnoreCase(operand))
                            {
                                try
                                {
                                    stringProp=(String)deviceData.get(k);
                                } catch(Exception ex)
                                {
                                }
                                break;
                            }
                        }
                    }
                }

            }
            // App Usage values keep their JSON type in v, so the numeric operators below can
            // compare them by runtime type.
            if(category.equalsIgnoreCase("App Usage"))
            {
                JSONObject userAttributes=contextData.getProfileData();
                if(userAttributes!=null && userAttributes.length()>0)
                {
                    try
                    {
                        Iterator<String> iterator=userAttributes.keys();
                        if(iterator!=null && iterator.hasNext())
                        {
                            while(iterator.hasNext())
                            {
                                String k=iterator.next();
                                if(k.equalsIgnoreCase(operand))
                                {
                                    v=userAttributes.get(k);
                                    break;
                                }
                            }
                        }
                    } catch(Exception ex)
                    {
                    }
                }
            }
            // Competing Apps puts the whole JSON array text into stringProp. The exists, in and
            // nin branches parse that text for "id" and "package" fields.
            if(category.equalsIgnoreCase("Competing Apps"))
            {
                String compApps=contextData.getCompetingApps();
                if(compApps!=null && compApps.length()>0)
                {
                    stringProp=compApps;
                }
            }

            // Custom Vars are looked up by three keys in priority order: "_"+operand, then
            // "_custom_"+operand, then the operand with a leading "_custom_" removed. For operand
            // "_custom_x" with only "x" in the map, the third key is used.
            if(category.equalsIgnoreCase("Custom Vars"))
            {
                HashMap varsData=contextData.getVariablesData();
                if(varsData!=null && varsData.keySet()!=null && varsData.keySet().size()>0)
                {
                    boolean inDefault=false;
                    boolean inCustom=false;
                    boolean noPrefix=false;
                    String nKey="";
                    if(varsData.containsKey("_"+operand))
                    {
                        inDefault=true;
                    }
                    if(varsData.containsKey("_custom_"+operand))
                    {
                        inCustom=true;
                    }
                    if(operand.startsWith("_custom_"))
                    {
                        nKey=operand.substring("_custom_".length());
                        if(varsData.containsKey(nKey))
                        {
                            noPrefix=true;
                        }
                    }
                    if(inDefault || inCustom || noPrefix)
                    {
                        if(inDefault)
                        {
                            v=varsData.get("_"+operand);
                        } else if(inCustom)
                        {
                            v=varsData.get("_custom_"+operand);
                        } else if(noPrefix)
                        {
                            v=varsData.get(nKey);
                        }
                    }
                }
            }
            // The minutes, hours and days operators accept only the operands "fs" and "ls". They
            // compare the stored epoch-seconds value with now minus the configured span: "fs"
            // fails when it is older than that cutoff, and "ls" fails when it is newer.
            if(operator.equalsIgnoreCase("minutes"))
            {
                if(v.getClass()==Integer.class || v.getClass()==Long.class)
                {
                    long cv=((Number)v).longValue();
                    Integer sv=(Integer)value;
                    Integer currentTime=(int)(System.currentTimeMillis()/1000L);
                    // With value 30 the cutoff is now minus 1,800 seconds. An fs of now minus 600
                    // passes, and an ls of now minus 600 fails.
                    long sTime=currentTime.longValue()-(sv*60);
                    if(operand.equalsIgnoreCase("fs"))
                    {
                        if(cv<sTime)
                        {
                            return res;
                        }
                    } else if(operand.equalsIgnoreCase("ls"))
                    {
                        if(cv>sTime)
                        {
                            return res;
                        }
                    } else
                    {
                        return res;
                    }
                } else
                {
                    return res;
                }

            } else if(operator.equalsIgnoreCase("hours"))
            {
                long cv=((Number)v).longValue();
                Integer sv=(Integer)value;
                Integer currentTime=(int)(System.currentTimeMillis()/1000L);
                // Same test with the value in hours: value 2 puts the cutoff at now minus 7,200
                // seconds.
                long sTime=currentTime.longValue()-(sv*60*60);
                if(operand.equalsIgnoreCase("fs"))
                {
                    if(cv<sTime)
                    {
                        return res;
                    }
                } else if(operand.equalsIgnoreCase("ls"))
                {
                    if(cv>sTime)
                    {
                        return res;
                    }
                } else
                {
                    return res;
                }
            } else if(operator.equalsIgnoreCase("days"))
            {
                long cv=((Number)v).longValue();
                Integer sv=(Integer)value;
                Integer currentTime=(int)(System.currentTimeMillis()/1000L);
                // Same test in days: value 7 puts the cutoff at now minus 604,800 seconds.
                long sTime=currentTime.longValue()-(sv*60*60*24);
                if(operand.equalsIgnoreCase("fs"))
                {
                    if(cv<sTime)
                    {
                        return res;
                    }
                } else if(operand.equalsIgnoreCase("ls"))
                {
                    if(cv>sTime)
                    {
                        return res;
                    }
                } else
                {
                    return res;
                }
            } else if(operator.equalsIgnoreCase("gt"))
            {
                // Numeric comparisons need an App Usage or Custom Vars value, so a null v fails.
                // The configured value is cast to v's runtime type, and a type mismatch throws and
                // yields false.
                if(v==null)
                {
                    return res;
                }
                if(v.getClass()==Integer.class)
                {
                    Integer cv=(Integer)v;
                    Integer sv=(Integer)value;
                    // For operand "tsd", the configured value is multiplied by 60 before
                    // comparing. gt with value 5 becomes 300, so a stored 301 passes and 300
                    // fails.
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(cv<=sv)
                    {
                        return res;
                    }
                } else if(v.getClass()==Long.class)
                {
                    Long cv=(Long)v;
                    Long sv=(Long)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(cv<=sv)
                    {
                        return res;
                    }
                } else if(v.getClass()==Float.class)
                {
                    Float cv=(Float)v;
                    Float sv=(Float)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(!(cv>sv))
                    {
                        return res;
                    }
                } else if(v.getClass()==Double.class)
                {
                    Double cv=(Double)v;
                    Double sv=(Double)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(!(cv>sv))
                    {
                        return res;
                    }
                } else
                {
                    return res;
                }
            } else if(operator.equalsIgnoreCase("lt"))
            {
                // lt mirrors gt: a stored value equal to or above the configured one fails, with
                // the same "tsd" scaling.
                if(v==null)
                {
                    return res;
                }
                if(v.getClass()==Integer.class)
                {
                    Integer cv=(Integer)v;
                    Integer sv=(Integer)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(cv>=sv)
                    {
                        return res;
                    }
                } else if(v.getClass()==Long.class)
                {
                    Long cv=(Long)v;
                    Long sv=(Long)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(cv>=sv)
                    {
                        return res;
                    }
                } else if(v.getClass()==Float.class)
                {
                    Float cv=(Float)v;
                    Float sv=(Float)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(!(cv<sv))
                    {
                        return res;
                    }
                } else if(v.getClass()==Double.class)
                {
                    Double cv=(Double)v;
                    Double sv=(Double)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(!(cv<sv))
                    {
                        return res;
                    }
                } else
                {
                    return res;
                }
            } else if(operator.equalsIgnoreCase("gte"))
            {
                // gte and lte include equality: with value 10, a stored 10 passes both.
                if(v==null)
                {
                    return res;
                }
                if(v.getClass()==Integer.class)
                {
                    Integer cv=(Integer)v;
                    Integer sv=(Integer)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(cv<sv)
                    {
                        return res;
                    }
                } else if(v.getClass()==Long.class)
                {
                    Long cv=(Long)v;
                    Long sv=(Long)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(cv<sv)
                    {
                        return res;
                    }
                } else if(v.getClass()==Float.class)
                {
                    Float cv=(Float)v;
                    Float sv=(Float)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(!(cv>=sv))
                    {
                        return res;
                    }
                } else if(v.getClass()==Double.class)
                {
                    Double cv=(Double)v;
                    Double sv=(Double)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(!(cv>=sv))
                    {
                        return res;
                    }
                } else
                {
                    return res;
                }

            } else if(operator.equalsIgnoreCase("lte"))
            {
                if(v==null)
                {
                    return res;
                }
                if(v.getClass()==Integer.class)
                {
                    Integer cv=(Integer)v;
                    Integer sv=(Integer)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(cv>sv)
                    {
                        return res;
                    }
                } else if(v.getClass()==Long.class)
                {
                    Long cv=(Long)v;
                    Long sv=(Long)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(cv>sv)
                    {
                        return res;
                    }
                } else if(v.getClass()==Float.class)
                {
                    Float cv=(Float)v;
                    Float sv=(Float)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(!(cv<=sv))
                    {
                        return res;
                    }
                } else if(v.getClass()==Double.class)
                {
                    Double cv=(Double)v;
                    Double sv=(Double)value;
                    if(operand.equalsIgnoreCase("tsd"))
                    {
                        sv=sv*60;
                    }
                    if(!(cv<=sv))
                    {
                        return res;
                    }
                } else
                {
                    return res;
                }

            } else if(operator.equalsIgnoreCase("eq"))
            {
                // When a string property was resolved, equality is a case-insensitive text compare
                // with the configured value. Otherwise v is compared by its runtime type, and
                // unsupported types fail.
                if(stringProp!=null)
                {
                    if(!(((String)value).equalsIgnoreCase(stringProp)))
                    {
                        return res;
                    }
                } else
                {
                    if(v==null)
                    {
                        return res;
                    }
                    if(v.getClass()==String.class)
                    {
                        if(!(((String)v).equalsIgnoreCase((String)value)))
                        {
                            return res;
                        }
                    } else if(v.getClass()==Integer.class)
                    {
                        if(!((Integer)v).equals((Integer)value))
                        {
                            return res;
                        }
                    } else if(v.getClass()==Long.class)
                    {
                        if(!((Long)v).equals((Long)value))
                        {
                            return res;
                        }
                    } else if(v.getClass()==Float.class)
                    {
                        if(!((Float)v).equals((Float)value))
                        {
                            return res;
                        }
                    } else if(v.getClass()==Double.class)
                    {
                        if(!((Double)v).equals((Double)value))
                        {
                            return res;
                        }
                    } else
                    {
                        return res;
                    }
                }
            } else if(operator.equalsIgnoreCase("ne"))
            {
                // ne inverts eq. A match on either path fails the condition, and a missing value
                // still fails.
                if(stringProp!=null)
                {
                    if(((String)value).equalsIgnoreCase(stringProp))
                    {
                        return res;
                    }
                } else
                {
                    if(v==null)
                    {
                        return res;
                    }
                    if(v.getClass()==String.class)
                    {
                        if(((String)v).equalsIgnoreCase((String)value))
                        {
                            return res;
                        }
                    } else if(v.getClass()==Long.class)
                    {
                        if(((Long)v).equals((Long)value))
                        {
                            return res;
                        }
                    } else if(v.getClass()==Integer.class)
                    {
                        if(((Integer)v).equals((Integer)value))
                        {
                            return res;
                        }
                    } else if(v.getClass()==Float.class)
                    {
                        if(((Float)v).equals((Float)value))
                        {
                            return res;
                        }
                    } else if(v.getClass()==Double.class)
                    {
                        if(((Double)v).equals((Double)value))
                        {
                            return res;
                        }
                    } else
                    {
                        return res;
                    }
                }
            } else if(operator.equalsIgnoreCase("exists"))
            {
                // exists is defined only for "competingapps.apps.0". With value true, at least one
                // listed package must have a launch intent on this device. With value false, any
                // launchable package fails the rule, and an absent list passes.
                if(operand.equalsIgnoreCase("competingapps.apps.0"))
                {
                    boolean mustExist=(Boolean)value;
                    if(mustExist)
                    {
                        if(stringProp!=null && stringProp.length()>0)
                        {
                            JSONArray jsonArray=new JSONArray(stringProp);
                            boolean installed=false;
                            for(int ii=0;ii<jsonArray.length();ii++)
                            {
                                JSONObject obj=jsonArray.getJSONObject(ii);
                                String packageName=obj.getString("package");
                                // getLaunchIntentForPackage returns null for a package that is not
                                // installed or has no launcher activity. A non-null result is
                                // therefore treated here as installed.
                                if(ContextApplication.appContext.getPackageManager().getLaunchIntentForPackage(packageName)!=null)
                                {
                                    installed=true;
                                    break;
                                }
                            }
                            if(!installed)
                            {
                                return res;
                            }
                        } else
                        {
                            return res;
                        }
                    } else
                    {
                        if(stringProp!=null && stringProp.length()>0)
                        {
                            JSONArray jsonArray=new JSONArray(stringProp);
                            try
                            {
                                for(int ii=0;ii<jsonArray.length();ii++)
                                {
                                    JSONObject obj=jsonArray.getJSONObject(ii);
                                    String packageName=obj.getString("package");
                                    if(ContextApplication.appContext.getPackageManager().getLaunchIntentForPackage(packageName)!=null)
                                    {
                                        return res;
                                    }
                                }
                            } catch(Exception ex)
                            {
                            }
                        }
                    }
                } else
                {
                    return res;
                }
            } else if(operator.equalsIgnoreCase("in"))
            {
                // The configured value must be a JSON array of strings. Any other type throws on
                // the cast and fails the condition.
                JSONArray jsonArray=(JSONArray)value;
                if(jsonArray!=null && jsonArray.length()>0)
                {
                    boolean inList=false;
                    for(int ii=0;ii<jsonArray.length();ii++)
                    {
                        try
                        {
                            String entry=(String)jsonArray.get(ii);
                            if(entry!=null && entry.length()>0)
                            {
                                // For competing-app ids, the id is looked up in the stringProp
                                // list. The matched entry counts only if its package is launchable
                                // on this device.
                                if(operand.equalsIgnoreCase("competingapps.apps.id"))
                                {
                                    boolean found=false;
                                    String packageName="";
                                    JSONArray njson=new JSONArray(stringProp);
                                    for(int jj=0;jj<njson.length();jj++)
                                    {
                                        JSONObject nobj=njson.getJSONObject(jj);
                                        String appId=nobj.getString("id");
                                        if(appId.equalsIgnoreCase(entry))
                                        {
                                            packageName=nobj.getString("package");
                                            found=true;
                                            break;
                                        }
                                    }
                                    if(found)
                                    {
                                        if(packageName!=null && packageName.length()>0)
                                        {
                                            if(ContextApplication.appContext.getPackageManager().getLaunchIntentForPackage(packageName)!=null)
                                            {
                                                inList=true;
                                                break;
                                            }
                                        }
                                    }
                                } else
                                {
                                    // Otherwise the entry is compared, ignoring case, with
                                    // stringProp, or with v when v is a String.
                                    if(stringProp!=null)
                                    {
                                        if(entry.equalsIgnoreCase(stringProp))
                                        {
                                            inList=true;
                                            break;
                                        }
                                    } else
                                    {
                                        if(v!=null && v.getClass()==String.class)
                                        {
                                            if(entry.equalsIgnoreCase((String)v))
                                            {
                                                inList=true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch(Exception ex)
                        {
                        }
                    }
                    if(!inList)
                    {
                        return res;
                    }
                } else
                {
                    return res;
                }
            } else if(operator.equalsIgnoreCase("nin"))
            {
                // nin fails as soon as one entry matches under the same id and package rules.
                // Outside the competing-app case, entries are compared with stringProp only.
                JSONArray jsonArray=(JSONArray)value;
                if(jsonArray!=null && jsonArray.length()>0)
                {
                    boolean inList=false;
                    for(int ii=0;ii<jsonArray.length();ii++)
                    {
                        try
                        {
                            String entry=(String)jsonArray.get(ii);
                            if(entry!=null && entry.length()>0)
                            {
                                if(operand.equalsIgnoreCase("competingapps.apps.id"))
                                {
                                    boolean found=false;
                                    String packageName="";
                                    JSONArray njson=new JSONArray(stringProp);
                                    for(int jj=0;jj<njson.length();jj++)
                                    {
                                        JSONObject nobj=njson.getJSONObject(jj);
                                        String appId=nobj.getString("id");
                                        if(appId.equalsIgnoreCase(entry))
                                        {
                                            packageName=nobj.getString("package");
                                            found=true;
                                            break;
                                        }
                                    }
                                    if(found)
                                    {
                                        if(packageName!=null && packageName.length()>0)
                                        {
                                            if(ContextApplication.appContext.getPackageManager().getLaunchIntentForPackage(packageName)!=null)
                                            {
                                                inList=true;
                                                break;
                                            }
                                        }
                                    }
                                } else
                                {
                                    if(stringProp!=null)
                                    {
                                        if(entry.equalsIgnoreCase(stringProp))
                                        {
                                            inList=true;
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch(Exception ex)
                        {
                        }
                    }
                    if(inList)
                    {
                        return res;
                    }
                } else
                {
                    return res;
                }
            } else
            {
                return res;
            }
            // Reached only when the operator branch found nothing to reject.
            res=true;
        } catch(Exception ex)
        {
        }
        return res;
    }

    /**
     * Decides whether the current hour, minute and second lie inside or outside the hour window h0
     * to h1. operand and operator are only checked for being non-empty. Example for inside with
     * window 9-17: 10:30 gives true and 18:05 gives false.
     */
    private Boolean checkTimeWindow(final String operand,final String operator,final boolean inRange,final int hour,final int h0,
            final int minute,final int second,final int h1)
    {
        try
        {
            if(operand!=null && operand.length()>0 && operator!=null && operator.length()>0)
            {
                if(inRange)
                {
                    if(hour>=h0)
                    {
                        if((hour!=h0 || minute>=1) && second>=0)
                        {
                            if(hour<=h1)
                            {
                                if((hour==h1 && minute>0))
                                {
                                    return new Boolean(false);
                                }
                                if(second>59)
                                {
                                    return new Boolean(false);
                                }
                                return new Boolean(true);
                            }
                        }
                    }
                    return new Boolean(false);
                } else
                {
                    // For outside: 07:20 with window 9-17 returns true here because 7 <= 9. 12:00
                    // matches neither test and returns false.
                    if(hour<=h0)
                    {
                        if((hour!=h0 || minute<=0))
                        {
                            if(second<=59)
                            {
                                return new Boolean(true);
                            }
                        }
                    }
                    if(hour>=h1)
                    {
                        if((hour!=h1 || minute>=1) && second>=0)
                        {
                            return new Boolean(true);
                        }
                    }
                    return new Boolean(false);
                }
            }
        } catch(Exception ex)
        {
        }
        return new Boolean(false);
    }

    /**
     * Returns true when the analytics event list holds an entry whose "key" equals the event name,
     * ignoring case. A malformed list entry ends the search with false.
     */
    private boolean whatCheck(String event)
    {
        boolean res=false;
        try
        {
            for(int ii=0;ii<AnalyticsHelper.eventList.length();ii++)
            {
                JSONObject jsonObject=AnalyticsHelper.eventList.getJSONObject(ii);
                if(jsonObject!=null && jsonObject.getString("key").equalsIgnoreCase(event))
                {
                    return true;
                }
            }
            return res;
        } catch(Exception ex)
        {
        }
        return res;
    }

    /**
     * Applies the display gates in order: date window, foreground app for the in-app, rating and
     * survey types, show limit against records, and activity-count range. Any gate can return
     * false, and the method returns true only when all of them pass.
     */
    public boolean shouldShow(final String displayType,final Context context,final int records,final JSONObject activities)
    {
        boolean res=true;
        boolean checkingPackage=false;
        try
        {
            long startDate=this.startDate;
            long endDate=this.endDate;
            if(startDate>0)
            {
                // As in isExpired, now is shifted by the zone offset before it is compared with
                // the start and end dates.
                long offSet=TimeZone.getDefault().getOffset(System.currentTimeMillis());
                long now=System.currentTimeMillis()+offSet;
                if(now<startDate || (endDate>0 && now>endDate))
                {
                    return false;
                }
            }
            String foreground=getForegroundPackage(context);
            // Only these three display types require the app to be in the foreground.
            // checkingPackage records that this test ran, and it becomes the result if a later
            // block throws.
            if(displayType.equalsIgnoreCase("IN-APP") || displayType.equalsIgnoreCase("RATING") || displayType.equalsIgnoreCase("SURVEY"))
            {

                if(foreground!=null && foreground.length()>0)
                {
                    checkingPackage=true;
                    if(!foreground.equalsIgnoreCase(context.getPackageName()))
                    {
                        return false;
                    }
                }
            }
        } catch(Exception ex)
        {
            // Any failure while checking dates or the foreground blocks the display.
            return false;
        }
        try
        {
            if(showMode!=null)
            {
                // "always" imposes no limit and marks checkingPackage. A numeric showMode such as
                // "3" blocks once records reaches 3. A value of 0 or a non-number imposes no
                // limit.
                if(showMode.equalsIgnoreCase("always"))
                {
                    checkingPackage=true;
                } else
                {
                    int max=0;
                    try
                    {
                        max=Integer.parseInt(showMode);
                    } catch(Exception ex)
                    {
                    }
                    if(max>0 && records>=max)
                    {
                        return false;
                    }
                }
            }
        } catch(Exception exception)
        {
            // On an unexpected error the method returns checkingPackage instead of the default
            // true.
            return checkingPackage;
        }
        try
        {
            // The range gate needs rangeStatus, rangeValue and pastDays all set, rangeValue
            // non-zero and pastDays parsable. Otherwise the whole gate is skipped.
            if(rangeStatus!=null && rangeStatus.length()>0)
            {
                if(rangeValue!=null && rangeValue.length()>0)
                {
                    if(pastDays!=null && pastDays.length()>0)
                    {
                        int rangevalue=0;
                        int pastdays=-1;
                        try
                        {
                            rangevalue=Integer.parseInt(rangeValue);
                        } catch(Exception ex)
                        {
                        }
                        try
                        {
                            pastdays=Integer.parseInt(pastDays);
                        } catch(Exception ex)
                        {
                        }
                        if(rangevalue!=0 && pastdays!=-1 && activities!=null)
                        {
                            if(activities.keys()!=null)
                            {
                                // activities maps epoch-millisecond timestamps, stored as key
                                // strings, to counts. The keys are compared with local midnight
                                // values below, and a non-numeric key throws into the catch that
                                // returns checkingPackage.
                                Iterator<String> keys=activities.keys();
                                if(keys.hasNext())
                                {
                                    Date todays=null;
                                    Date pDate=null;
                                    boolean today=false;
                                    boolean pastAndToday=false;
                                    // pastDays 0 counts every entry regardless of its date.
                                    if(pastdays==0)
                                    {
                                        today=true;
                                    }
                                    if(!today)
                                    {
                                        Calendar calendar=Calendar.getInstance();
                                        calendar.setTime(new Date());
                                        calendar.set(Calendar.HOUR_OF_DAY,0);
                                        calendar.set(Calendar.MINUTE,0);
                                        calendar.set(Calendar.SECOND,0);
                                        calendar.set(Calendar.MILLISECOND,0);
                                        todays=calendar.getTime();
                                        // The window starts pastDays-1 days before today's local
                                        // midnight, so pastDays 3 gives midnight two days ago.
                                        // pastDays 1 gives today's midnight itself, which leaves
                                        // pastAndToday false, so only a key exactly equal to
                                        // today's midnight counts.
                                        calendar.add(Calendar.DATE,(pastdays-1)*-1);
                                        pDate=calendar.getTime();
                                        if(pDate.getTime()!=todays.getTime())
                                        {
                                            pastAndToday=true;
                                        }
                                    } else
                                    {
                                        pastAndToday=true;
                                    }
                                    int count=0;
                                    while(keys.hasNext())
                                    {
                                        String k=keys.next();
                                        // Each key must parse as a long. That value is converted
                                        // back to a string to read its count, so keys with leading
                                        // zeros or a plus sign are not found and add nothing.
                                        long ttime=Long.parseLong(k);
                                        boolean check=false;
                                        if(today)
                                        {
                                            check=true;
                                        } else
                                        {
                                            if(pastAndToday)
                                            {
                                                if(ttime==todays.getTime() || ttime>=pDate.getTime())
                                                {
                                                    check=true;
                                                }
                                            } else
                                            {
                                                if(ttime==todays.getTime())
                                                {
                                                    check=true;
                                                }
                                            }
                                        }
                                        if(check)
                                        {
                                            try
                                            {
                                                // A non-integer count is skipped without stopping
                                                // the loop.
                                                count=count+activities.getInt(ttime+"");
                                            } catch(Exception ex)
                                            {}
                                        }
                                    }
                                    // "lt" allows a display only while the summed count is below
                                    // rangeValue: count 5 with rangeValue 5 blocks. "gt" allows it
                                    // only when the count is above: count 6 passes and 5 blocks.
                                    // Any other status never blocks.
                                    if(rangeStatus.equalsIgnoreCase("lt"))
                                    {
                                        if(count>=rangevalue)
                                        {
                                            return false;
                                        }
                                    } else
                                    {
                                        if(rangeStatus.equalsIgnoreCase("gt"))
                                        {
                                            if(count>rangevalue)
                                            {
                                            } else
                                            {
                                                return false;
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch(Exception ex)
        {
            // As above, an error in the range gate falls back to checkingPackage.
            return checkingPackage;
        }

        return res;
    }

    /**
     * Returns this app's package name when the top task's activity belongs to it. It returns an
     * empty string when another app is on top or the lookup throws, for example when no running
     * task is returned.
     */
    private String getForegroundPackage(final Context context)
    {
        String packageName="";
        try
        {
            ActivityManager am=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            String topPackage=am.getRunningTasks(1).get(0).topActivity.getPackageName();
            if(!topPackage.equalsIgnoreCase(context.getPackageName()))
            {
                return "";
            } else
            {
                packageName=topPackage;
            }
        } catch(Exception ex)
        {
        }
        return packageName;
    }

    /**
     * Picks the comparison by the expected value's type and casts the payload value to that
     * branch's type, so a payload of another type throws and gives false. Unsupported ops also
     * give false. Boolean and String expectations support only eq and neq, and strings compare
     * ignoring case.
     */
    private boolean compareValues(final String op,final Object actual,final Object expected)
    {
        boolean res=false;
        try
        {
            if(expected instanceof Integer)
            {
                if(op.equalsIgnoreCase("eq"))
                {
                    if(((Integer)actual).intValue()==((Integer)expected).intValue())
                    {
                        return true;
                    }

                } else if(op.equalsIgnoreCase("neq"))
                {
                    if(((Integer)actual).intValue()!=((Integer)expected).intValue())
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("lt"))
                {
                    if(((Integer)actual)<((Integer)expected))
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("lte"))
                {
                    if(((Integer)actual)<=((Integer)expected))
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("gt"))
                {
                    if(((Integer)actual)>((Integer)expected))
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("gte"))
                {
                    if(((Integer)actual)>=((Integer)expected))
                    {
                        return true;
                    }
                }
            } else if(expected instanceof Float || expected instanceof Double)
            {
                // The Float/Double branch compares both values as Double.
                if(op.equalsIgnoreCase("eq"))
                {
                    if(((Double)actual).doubleValue()==((Double)expected).doubleValue())
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("neq"))
                {
                    if(((Double)actual).doubleValue()!=((Double)expected).doubleValue())
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("lt"))
                {
                    if(((Double)actual)<((Double)expected))
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("lte"))
                {
                    if(((Double)actual)<=((Double)expected))
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("gt"))
                {
                    if(((Double)actual)>((Double)expected))
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("gte"))
                {
                    if(((Double)actual)>=((Double)expected))
                    {
                        return true;
                    }
                }
            } else if(expected instanceof Long)
            {
                if(op.equalsIgnoreCase("eq"))
                {
                    if(((Long)actual).longValue()==((Long)expected).longValue())
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("neq"))
                {
                    if(((Long)actual).longValue()!=((Long)expected).longValue())
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("lt"))
                {
                    if(((Long)actual)<((Long)expected))
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("lte"))
                {
                    if(((Long)actual)<=((Long)expected))
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("gt"))
                {
                    if(((Long)actual)>((Long)expected))
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("gte"))
                {
                    if(((Long)actual)>=((Long)expected))
                    {
                        return true;
                    }
                }
            } else if(expected instanceof Boolean)
            {
                if(op.equalsIgnoreCase("eq"))
                {
                    if(((Boolean)actual).booleanValue()==((Boolean)expected).booleanValue())
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("neq"))
                {
                    if(((Boolean)actual).booleanValue()!=((Boolean)expected).booleanValue())
                    {
                        return true;
                    }
                }
            } else if(expected instanceof String)
            {
                if(op.equalsIgnoreCase("eq"))
                {
                    if(((String)actual).equalsIgnoreCase((String)expected))
                    {
                        return true;
                    }
                } else if(op.equalsIgnoreCase("neq"))
                {
                    if(!(((String)actual).equalsIgnoreCase((String)expected)))
                    {
                        return true;
                    }
                }
            }
        } catch(Exception ex)
        {
        }
        return res;
    }

}
