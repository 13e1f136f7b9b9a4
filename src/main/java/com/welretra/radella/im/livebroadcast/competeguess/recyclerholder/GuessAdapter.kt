/*
 * Shows a list of guess records and picks one of two row layouts from each record's status.
 * Statuses 0 and 1 use the live layout bound by GuessVH1, and any other status uses the history
 * layout bound by GuessVH0. Records enter only through appends or reSet, and each call redraws the
 * whole list. The isAuthor flag given at construction is passed to every holder and decides which
 * bet counts and controls are shown. Author actions in live rows are posted to commitLiveData as
 * an operation code paired with the request, for an observer to act on.
 */
package com.welretra.radella.im.livebroadcast.competeguess.recyclerholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.sytavik.welretra.protocol.model.GuessAuthorOperate
import com.sytavik.welretra.protocol.model.GuessEntity
import com.welretra.radella.im.R
import com.welretra.radella.im.widget.TimeCountdownView
import kotlin.jvm.JvmStatic

class GuessAdapter(var context: Context, var isAuthor: Boolean) :RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Adapter positions index straight into this list, and duplicates stay in it as appended.
     */
    var recordsList: MutableList<GuessEntity> = ArrayList()
    /**
     * getItemViewType returns these values, and both onCreateViewHolder and onBindViewHolder test
     * only for TYPE_GUESS_HISTORY, so any other value gets GuessVH1.
     */
    val TYPE_GUESSING = 0x01
    val TYPE_GUESS_HISTORY = 0x00
    /**
     * Created on first use and shared by every live row. Each click replaces the value, so an
     * observer sees only the latest operation.
     */
    val commitLiveData by lazy {
        MutableLiveData<Pair<Int,GuessAuthorOperateExt>>()
    }

    /**
     * These codes form the first half of each pair posted to commitLiveData, telling the observer
     * which button was pressed.
     */
    companion object {
        @JvmStatic
        val OPERATE_COMMIT = 0
        @JvmStatic
        var OPERATE_STOP = 1
            private set
        @JvmStatic
        var OPERATE_DRAW = 2
            private set
    }

    /**
     * A null or empty list adds nothing but still triggers a full redraw.
     */
    fun appends(list: List<GuessEntity>?){
        if(!list.isNullOrEmpty())
            recordsList.addAll(list)
        notifyDataSetChanged()
    }
    /**
     * Because appends accepts null, reSet(null) simply empties the adapter.
     */
    fun reSet(list: List<GuessEntity>?){
        recordsList.clear()
        appends(list)
    }
    override fun getItemCount(): Int {
        return recordsList.size
    }

    /**
     * For example, a record with status 2 returns TYPE_GUESS_HISTORY and is bound by GuessVH0,
     * while status 0 or 1 returns TYPE_GUESSING.
     */
    override fun getItemViewType(position: Int): Int {
        if(recordsList.isNotEmpty()){
            var status =recordsList.get(position).status
            if(status == GuessEntity.STATUS_0 || status == GuessEntity.STATUS_1){
                return TYPE_GUESSING
            }else{
                return TYPE_GUESS_HISTORY

            }
        }else
            return TYPE_GUESS_HISTORY
    }
    /**
     * Binds finished records: status 2 marks the correct answer, and status 3 only changes the
     * status text.
     */
    class GuessVH0(itemView: View, private var isAuthor: Boolean) : RecyclerView.ViewHolder(itemView){
        private val statusTv: TextView = itemView.findViewById(R.id.stauts)
        private val contentTv: TextView = itemView.findViewById(R.id.content)
        private val firstAnswerTv: TextView = itemView.findViewById(R.id.firstanswer)
        private val firstBetTv: TextView = itemView.findViewById(R.id.first_bet)
        private val firstMyBetTv: TextView = itemView.findViewById(R.id.first_my_bet)
        private val radio1: ImageView = itemView.findViewById(R.id.radio1)

        private val secondAnswerTv: TextView = itemView.findViewById(R.id.secondanswer)
        private val secondBetTv: TextView = itemView.findViewById(R.id.second_bet)
        private val secondMyBetTv: TextView = itemView.findViewById(R.id.second_my_bet)
        private val radio2: ImageView = itemView.findViewById(R.id.radio2)


        fun isAuthor(): Boolean{
            return isAuthor
        }
        /**
         * The new value takes effect only on the next onBindView.
         */
        fun setAuthor(isAuthor:Boolean){
            this.isAuthor = isAuthor
        }
        fun onBindView(guessEntity: GuessEntity){
            if(isAuthor){
                // Authors do not see their own bet counts, so those lines are collapsed rather
                // than filled.
                firstMyBetTv.visibility = View.GONE
                secondMyBetTv.visibility = View.GONE
            }else{
                firstMyBetTv.visibility = View.VISIBLE
                secondMyBetTv.visibility = View.VISIBLE
                firstMyBetTv.text =firstMyBetTv.context.getString(R.string.im_frist_my_bet_count, guessEntity.firstmybet.toString())
                secondMyBetTv.text = secondMyBetTv.context.getString(R.string.im_second_my_bet_count, guessEntity.secondmybet.toString())
            }

            // Holders are recycled, so both markers are reset first. Only a matching correct
            // answer turns one back on. INVISIBLE keeps the row's spacing, while GONE collapses
            // it.
            radio1.visibility=View.INVISIBLE
            radio2.visibility=View.INVISIBLE

            // A status outside these branches leaves statusTv with whatever text and colour the
            // recycled view last had.
            when {
                guessEntity.status == GuessEntity.STATUS_0 || guessEntity.status == GuessEntity.STATUS_1 -> {
                    if(!isAuthor){
                        radio1.visibility = View.GONE
                        radio2.visibility = View.GONE
                    }
                }
                // If correctanswer matches neither ANSWER0 nor ANSWER1, both markers stay
                // invisible from the reset above.
                guessEntity.status == GuessEntity.STATUS_2 -> {
                    statusTv.setText(R.string.im_guess_status_2)
                    statusTv.setTextColor(ContextCompat.getColor(statusTv.context, R.color.im_black_999999))
                    //判断竞猜答案
                    when(guessEntity.correctanswer){
                        GuessEntity.ANSWER0 -> {
                            radio1.visibility = View.VISIBLE
                            radio2.visibility = View.INVISIBLE
                        }
                        GuessEntity.ANSWER1 -> {
                            radio1.visibility = View.INVISIBLE
                            radio2.visibility = View.VISIBLE
                        }
                    }
                }
                guessEntity.status == GuessEntity.STATUS_3 -> {
                    statusTv.setText(R.string.im_guess_status_3)
                    statusTv.setTextColor(ContextCompat.getColor(statusTv.context, R.color.im_FF00BA5F))
                }
            }

            contentTv.text = guessEntity.content
            firstAnswerTv.text = guessEntity.firstanswer
            firstBetTv.text = firstBetTv.context.getString(R.string.im_frist_betting_count,guessEntity.firsettotalbet.toString())
            secondAnswerTv.text = guessEntity.secondanswer
            secondBetTv.text = secondBetTv.context.getString(R.string.im_second_betting_count,guessEntity.secondtotalbet.toString())
        }
    }

    /**
     * Binds open records. Status 0 means betting is open and shows a countdown, and status 1 means
     * betting is closed and the result is awaited.
     */
    class GuessVH1(view: View, var isAuthor: Boolean) :RecyclerView.ViewHolder(view){
        private var bettingTimeLayout: View = view.findViewById(R.id.betting_time_layout)
        private var timeCountdownView: TimeCountdownView = view.findViewById(R.id.timeCountdown)
        private var waitLottery: TextView = view.findViewById<TextView>(R.id.wait_lottery)
        private var guessContent:TextView = view.findViewById<TextView>(R.id.guess_content)
        private var firstanswer:TextView = view.findViewById<TextView>(R.id.firstanswer)
        private var firstBet:TextView = view.findViewById<TextView>(R.id.first_bet)
        private var secondanswer:TextView = view.findViewById<TextView>(R.id.secondanswer)
        private var secondBet:TextView = view.findViewById<TextView>(R.id.second_bet)
        private var guessResultBtn:Button = view.findViewById<Button>(R.id.guess_result)
        private var stopGuessBetting:Button = view.findViewById<Button>(R.id.stop_guess_betting)
        private var drawView:TextView = view.findViewById<TextView>(R.id.draw)
        private var checkBox1 : ImageView = view.findViewById<ImageView>(R.id.radio1)
        private var checkBox2 : ImageView = view.findViewById<ImageView>(R.id.radio2)

        /**
         * Also runs as the countdown's callback, so a row switches to this closed state when time
         * runs out without being rebound.
         */
        fun showBettingClosed(){

            guessResultBtn.visibility = if(isAuthor) View.VISIBLE else View.GONE
            drawView.visibility = if(isAuthor) View.VISIBLE else View.GONE

            bettingTimeLayout.visibility = View.GONE
            stopGuessBetting.visibility = View.GONE

            waitLottery.visibility = View.VISIBLE
        }

        /**
         * Hides the result and draw controls while betting is open and starts the countdown toward
         * bettingovertime.
         */
        fun showBettingPhase(guessEntity: GuessEntity){
            guessResultBtn.visibility = View.GONE
            drawView.visibility = View.GONE

            timeCountdownView.setUp(guessEntity.bettingovertime){
                showBettingClosed()
            }

            bettingTimeLayout.visibility = View.VISIBLE
            stopGuessBetting.visibility = View.VISIBLE

            waitLottery.visibility = View.GONE
        }

        fun onBindView(guessEntity: GuessEntity,commitLiveData: MutableLiveData<Pair<Int,GuessAuthorOperateExt>>){
            guessContent.text = guessEntity.content
            firstanswer.text = guessEntity.firstanswer
            firstBet.text =  firstBet.context.getString(R.string.im_frist_betting_count,guessEntity.firsettotalbet.toString())
            secondanswer.text = guessEntity.secondanswer
            secondBet.text = secondBet.context.getString(R.string.im_second_betting_count,guessEntity.secondtotalbet.toString())
            // The adapter routes only statuses 0 and 1 here, so one of the two helpers runs on
            // every normal bind.
            when{
                guessEntity.status == GuessEntity.STATUS_0 -> {
                    showBettingPhase(guessEntity)
                }
                guessEntity.status == GuessEntity.STATUS_1 -> {
                    showBettingClosed()
                }
            }

            // This runs after the status branch so that, for non-authors, it overrides the
            // visibility that showBettingPhase or showBettingClosed just set.
            if(!isAuthor){
                checkBox1.visibility = View.GONE
                checkBox2.visibility = View.GONE
                guessResultBtn .visibility = View.GONE
                stopGuessBetting .visibility = View.GONE
                drawView .visibility = View.GONE
            }
            // The selection is cleared on each bind, and every listener below is replaced, so
            // clicks act on the currently bound guessEntity rather than on an earlier record in a
            // recycled holder.
            checkBox1.isSelected = false
            checkBox2.isSelected = false
            checkBox1.setImageResource(R.drawable.im_purple_circle_line)
            checkBox2.setImageResource(R.drawable.im_purple_circle_line)
            // The two images act as a radio pair: choosing one clears the other. isSelected is the
            // state the publish button reads, and the image only shows it.
            checkBox1.setOnClickListener {
                checkBox2.isSelected = false
                checkBox2.setImageResource(R.drawable.im_purple_circle_line)
                checkBox1.setImageResource(R.drawable.im_purple_circle)
                checkBox1.isSelected = true
            }
            checkBox2.setOnClickListener {
                checkBox1.isSelected = false
                checkBox1.setImageResource(R.drawable.im_purple_circle_line)
                checkBox2.setImageResource(R.drawable.im_purple_circle)
                checkBox2.isSelected = true
            }
            //发布竞猜结果
            guessResultBtn.setOnClickListener(View.OnClickListener {
                // answerIndex stays -1 when nothing is chosen. For example, selecting checkBox2
                // gives answerTxt = secondanswer and answerIndex = 1.
                var answerTxt:String? = null
                var answerIndex = -1
                if(checkBox1.isSelected){
                    answerTxt = guessEntity.firstanswer
                    answerIndex = 0
                }else if(checkBox2.isSelected){
                    answerTxt = guessEntity.secondanswer
                    answerIndex = 1
                }

                // Without a choice, a hint is shown and nothing is posted.
                if(answerIndex==-1){
                    Toast.makeText(it.context, R.string.im_publish_guess_result_tips, Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                // The answer text travels beside the request so the observer can show it. The
                // request carries lotteryid, the chosen index and OPERATE_1.
                var bean = GuessAuthorOperateExt(answerTxt,GuessAuthorOperate(guessEntity.lotteryid, answerIndex, GuessAuthorOperate.OPERATE_1))
                commitLiveData.value = Pair(OPERATE_COMMIT,bean)
            })
            //停止竞猜
            stopGuessBetting.setOnClickListener (View.OnClickListener {
                // Stopping needs no answer, so the text is null and the index is -1.
                commitLiveData.value = Pair(OPERATE_STOP,GuessAuthorOperateExt(null,GuessAuthorOperate(guessEntity.lotteryid, -1, GuessAuthorOperate.OPERATE_2)))
            })
            //平局
            drawView.setOnClickListener (View.OnClickListener {
                // A draw likewise posts a null text and index -1, with OPERATE_3.
                commitLiveData.value=   (Pair(OPERATE_DRAW,GuessAuthorOperateExt(null,GuessAuthorOperate(guessEntity.lotteryid, -1, GuessAuthorOperate.OPERATE_3))))
            })
        }
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == TYPE_GUESS_HISTORY){
            return GuessVH0(LayoutInflater.from(context).inflate(R.layout.guess_record_item0, parent,false),isAuthor)
        }else
            return GuessVH1(LayoutInflater.from(context).inflate(R.layout.guess_record_item1, parent,false),isAuthor)
    }

    /**
     * Recomputes the type from the current data, and the cast relies on it still matching the type
     * the holder was created for.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(getItemViewType(position) == TYPE_GUESS_HISTORY)
            (holder as GuessVH0).onBindView(recordsList[position])
        else
            (holder as GuessVH1).onBindView(recordsList[position],commitLiveData)
    }
}
