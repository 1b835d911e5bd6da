/*
 * Shows a blocking notice screen before an order action and reports whether the user chose to go
 * on. The caller passes a Constant.OrderType under the "shouyouxia.type" extra, and initContent
 * uses it to fill the title, the HTML body and the positive label from one of four builders. It
 * also reads a per-type flag in SharedPreferences to decide whether a ten-second countdown mask
 * covers the screen. The positive button returns RESULT_OK and the negative one RESULT_CANCELED,
 * and both finish the activity. The timer field exists from construction, is started only when the
 * mask is needed, and is cancelled in onDestroy.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Constant;

public class OrderWarningActivity extends Activity{

    private Button btnPositive;
    private TextView tvTitle,tvCountDown,tvWarningTitle,tvWarningContent;
    private SharedPreferences sharedPreferences;
    private View rlMaskView;
    /**
     * Read once in onCreate and switched on in initContent; it must be present, because a switch
     * on a null enum throws NullPointerException.
     */
    private Constant.OrderType orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_warning);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnPositive = (Button) findViewById(R.id.btnPositive);
        tvWarningTitle = (TextView) findViewById(R.id.tvWarningTitle);
        tvWarningContent = (TextView) findViewById(R.id.tvWarningContent);
        // Makes the long notice scroll inside its TextView instead of being clipped.
        tvWarningContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        rlMaskView = findViewById(R.id.rlMaskView);
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        Button btnNegative = (Button) findViewById(R.id.btnNegative);
        // Private preference file that holds the four one-time flags, "3.0" to "3.3", written in
        // initContent.
        sharedPreferences = getSharedPreferences("2.9",MODE_PRIVATE);

        // Must be read before initContent runs, since initContent switches on it.
        orderType = (Constant.OrderType) getIntent().getSerializableExtra("shouyouxia.type");

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller treats RESULT_OK as consent to go on with the order action; the
                // negative button below returns RESULT_CANCELED instead.
                setResult(RESULT_OK);
                finish();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Runs last, after every view and orderType are assigned, because the content builders and
        // the mask logic use them.
        initContent();

    }

    /**
     * The empty body drops the back press without calling super, so the screen can only be left
     * through the two buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even when the timer was never started; it stops pending ticks from touching views
        // after the activity is gone.
        timer.cancel();
    }

    private void initContent(){
        // The countdown mask is shown only the first time each kind of warning is displayed.
        boolean isNeedShowMask = false;
        // Changes are saved only when the mask is shown; otherwise the flag is already false and
        // nothing needs writing.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each case reads its flag with a default of true, then stores false. For example, on the
        // first KaijuBuy visit "3.3" is absent, so it reads true, the mask shows and false is
        // saved; on later visits it reads false and the mask stays hidden. Any other enum value
        // leaves isNeedShowMask false and keeps the layout's default texts.
        switch (orderType){
            case DLAccept:
                initAcceptDailianContent();
                isNeedShowMask = sharedPreferences.getBoolean("3.0",true);
                editor.putBoolean("3.0",false);
                break;
            case DLSubmit:
                initPublishDailianContent();
                isNeedShowMask = sharedPreferences.getBoolean("3.1",true);
                editor.putBoolean("3.1",false);
                break;
            case KaijuPublish:
                initSellKaijuContent();
                isNeedShowMask = sharedPreferences.getBoolean("3.2",true);
                editor.putBoolean("3.2",false);
                break;
            case KaijuBuy:
                initPurchaseKaiju();
                isNeedShowMask = sharedPreferences.getBoolean("3.3",true);
                editor.putBoolean("3.3",false);
                break;
        }
        if (isNeedShowMask){
            rlMaskView.setVisibility(View.VISIBLE);
            timer.start();
            // apply() writes the new flag asynchronously, so the mask is not shown again for this
            // order type.
            editor.apply();
        }else{
            rlMaskView.setVisibility(View.GONE);
        }

    }

    /**
     * Each builder sets the same four views. Html.fromHtml turns the paragraphs into line breaks
     * and turns each font color into a red span that highlights the key rules.
     */
    private void initAcceptDailianContent() {
        String content = "<html><body><p>1.<font color=\"#dc5256\">请仔细研读订单内容以及完成时间！</font>订单内容将作为订单是否完成的重要标准！</p>" +
                "<p>2.一旦接单，没有合理理由（<font color=\"#dc5256\">如详情不符、符文等级过低、账号密码不正确等</font>）不能退单，否则将收取撤单方10元撤单费。</p>" +
                "<p>3.若<font color=\"#dc5256\">订单没能完成</font>，我们将视情节轻重永久取消代练资格。</p>" +
                "<p>4.接单后请在<font color=\"#dc5256\">2小时内</font>上号，上号后请先核实账号密码是否正确，账号是否与详情相符，如有与号主所提供的描述不符，可联系号主或者客服协商退单。</p>" +
                "<p>5.如需跟号主取得联系，可以通过发单人留下的联系方式<font color=\"#dc5256\">不得与账号QQ、微信直接联系</font>，否则将冻结账户所有资金，请自行保留开始图以及完成图，以便客服处理。</p>" +
                "<p>6.代练过程<font color=\"#dc5256\">不允许出现四连败以及一页4红</font>，否则号主有权根据战绩情况顶号，申请终止代练，扣押金。</p>" +
                "<p>7.代练期间未经允许，<font color=\"#dc5256\">不能动用账号里的任何物品</font>。</p>" +
                "<p>8.代练期间若遇到<font color=\"#dc5256\">顶号情况</font>，请及时截图保留证据（截图需有时间，具体可见代练群）。</p>" +
                "<p>9.若订单收到申诉，如与实情不符，请及时联系手游侠客服进行处理。</p>" +
                "<p>特殊情况判定，最终解释权归手游侠仲裁。</p>" +
                "</body></html>";
        tvWarningContent.setText(Html.fromHtml(content));
        tvWarningTitle.setText("接单前请仔细阅读以下内容:");
        tvTitle.setText("接单须知");
        btnPositive.setText("继续接单");
    }

    /**
     * Notice shown before an account is put up for sale (KaijuPublish).
     */
    private void initSellKaijuContent() {
        String content = "<html><body><p>1. 请关注手游侠客户端，当账号成功售出会推送通知您，请保持联系方式畅通，<font color=\"#dc5256\">客服将电话或软件内客服联系您进行换绑</font>，电话认准官方电话不要挂断哦~</p>" +
                "<p>当账号出售后，请在软件内联系客服进行下一步操作，<font color=\"#dc5256\">请勿轻信邮箱、微信、短信、qq等要求提供验证码，来电号码请认准官方联系方式，并且平台不会以任何理由向卖家收取任何保证金。</font></p>" +
                "<p>3.若交易取消，请及时修改账号密码，确保您能够顺利再次出售。</p>" +
                "<p>4.<font color=\"#dc5256\">禁止</font>在订单标题以及账号详情中出现个人<font color=\"#dc5256\">qq、电话、邮箱等个人联系方式</font>，谨防被不法分子利用。</p>" +
                "<p>5.交易暗号：为保障账号安全请设置交易暗号，当客服联系您时，务必让客服提供此暗号，建议卖家设置不同四字中文暗号。</p>" +
                "<p>6.<font color=\"#dc5256\">腾讯类游戏</font>因其特殊性，易找回，需卖家提现时提供手持身份证，如不能提供，请勿上架出售。QQ、微信游戏需连同QQ、微信账号一同出售，如不能出售，可自行取消订单。</p>" +
                "<p>7.<font color=\"#dc5256\">网易邮箱账号</font>建议您上架前说明其安全绑定情况（如身份证、安全问题、密保邮箱是否可以换绑）以免造成说明不清楚退单情况。若绑定的手机号不再使用，请至mima.163.com修复后上架。<font color=\"#dc5256\">网易手机账号</font>建议说明是否绑定邮箱，若绑定邮箱，则无法换绑，请在账号说明中显示该账号为死绑账号。<p>8.对于<font color=\"#dc5256\">球球大作战账号</font>，请在上架前说明是否绑定邮箱或是否可以更改绑定手机，以上情况均属于死绑账号,平台不建议进行交易</p>" +
                "<p>9.对于大额交易（<font color=\"#dc5256\">超过1000元</font>），为保证账号安全，需提供手持身份证</p>" +
                "</body></html>";
        tvWarningContent.setText(Html.fromHtml(content));
        tvWarningTitle.setText("账号上架前请仔细阅读以下内容:");
        tvTitle.setText("账号出售须知");
        btnPositive.setText("继续出售");
    }

    /**
     * Notice shown before a boosting order is published (DLSubmit).
     */
    private void initPublishDailianContent(){

        String content = "<html><body>" +
                "<p>1.请确保您发布的代练订单中，代练任务以及代练账号填写无误以免造成您的订单无法顺利完成，为了您的任务能够被顺利完成建议您上传相关游戏属性以匹配到合适代练。</p>" +
                "<p>2.请勿发布<font color=\"#dc5256\">广告单</font>，否则平台将会进行封号处理。</p>" +
                "<p>3.订单被接单后您可以通过<font color=\"#dc5256\">三方工具或好友账号查询等方式</font>进行战绩跟踪，如代练出现<font color=\"#dc5256\">三连败或一页四红或战绩十分糟糕</font>时，可以修改密码顶号，软件内联系客服并发送相关证据截图，客服会帮助您处理订单。</p>" +
                "<p>4.<font color=\"#dc5256\">代练期间您注意不要登录游戏账号以防顶号，顶号我们将视为此局获胜，代练也可终止该代练订单，交由手游侠客服仲裁处理。</font></p>" +
                "<p>5.私下与代练的协商您需要保留截图作为处理证据，<font color=\"#dc5256\">切莫在平台外与代练达成金钱交易。</font>由此造成的损失，平台概不负责！</p>" +
                "<p>6.在得知代练完成订单后，请在<font color=\"#dc5256\">2小时内</font>上号检查，及时<font color=\"#dc5256\">修改账号密码</font>并确认订单。订单确认后，代练将获得代练费。如若代练私下联系您，让您先确认订单，可以向手游侠客服举报。<font color=\"#dc5256\">切勿在代练工作尚未完成之前，确认订单！</font></p>" +
                "<p>7.王者荣耀代练，请在代练开始前<font color=\"#dc5256\">设置qq设备锁、游戏内二级密码</font>，否则造成损失手游侠概不负责。</p>"+
                "<p>8.切勿发布<font color=\"#dc5256\">陷阱单</font>（代练时间明显不足，账号现状明显无法完成订单，演员单等），否则手游侠客服有权终止代练订单，支付代练相应费用后，退还代练押金</p>"+
                "<p>特殊情况判定，最终解释权归手游侠仲裁。</p>"+
                "</body></html>";
        tvWarningContent.setText(Html.fromHtml(content));
        tvWarningTitle.setText("发布代练订单，请仔细阅读以下内容:");
        tvTitle.setText("发布代练须知");
        btnPositive.setText("继续发布");
    }

    /**
     * Notice shown before an account is bought (KaijuBuy).
     */
    private void initPurchaseKaiju() {
        String content = "<html><body>" +
                "<p>1.任何账号交易都会有一定的风险，但我们将会最大程度的尽量保证您的权益。</p>" +
                "<p>2.请购买后，<font color=\"#dc5256\">及时检查账号密码是否正确、账号信息与订单描述是否相符</font>，如有问题请软件内联系客服进行处理。</p>" +
                "<p>3.确认无误后请软件内联系客服，进行换绑操作（<font color=\"#dc5256\">三无账号请自行绑定，未换绑前请勿动号中物品以免造成误会</font>）。</p>" +
                "<p>4.绑定成功后并生效后请尽快确认订单，卖家将会收到您的付款。</p>" +
                "<p>5.腾讯类游戏<font color=\"#dc5256\">无法保证100%安全</font>，请您在购买QQ账号后，反复修改账号密码，反复账号申诉多次，以增加账号被账号的难度。为提供腾讯类游戏账号的安全，平台在卖家提现时，要求提供手持身份证照片。手持身份证照片会跟支付宝实名一致。如果一旦账号被找回， 卖家平台上的相关资料可提供给您，以便您采取进一步措施</p>" +
                "<p>6.网易游戏手机账号：请购买前准备一个可换绑手机号（<font color=\"#dc5256\">需原来未绑定过游戏</font>），作为后期客服换绑手机号，手机账号一月只能换绑一次，一个手机号码只能绑定一个游戏账号。</p>" +
                "<p>7.网易游戏的三无账号，初始号可能出现账号被封，角色回收等情况，如遇到此类状况，请尽快联系手游侠客服。如以上情况在24小时内出现，我们将为您进行退号操作。若超过24小时，买家自行承担责任</p>" +
                "<p>8.球球大作战游戏账号，在换绑前需准备未绑定球球大作战游戏账号的手机，请在购买游戏账号后，立即购买手游侠客服完成换绑操作！</p>" +
                "<p>如有疑问，请联系手游侠客服</p>" +
                "</body></html>";
        tvWarningContent.setText(Html.fromHtml(content));
        tvWarningTitle.setText("购买游戏账号，请仔细阅读以下内容:");
        tvTitle.setText("账号购买须知");
        btnPositive.setText("继续购买");
    }

    /**
     * Runs for 10000 ms in total and ticks every 1000 ms. It is built at field initialization but
     * touches views only after start(), which initContent calls once onCreate has assigned them.
     */
    private CountDownTimer timer = new CountDownTimer(10000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining time, so 9500 ms left shows "9秒".
            tvCountDown.setText(String.format("%s秒",millisUntilFinished / 1000));
            // Keeps the mask visible on every tick while the countdown runs.
            rlMaskView.setVisibility(View.VISIBLE);
        }
        @Override
        public void onFinish() {
            // When the countdown ends, the label is cleared and the mask is hidden, leaving the
            // notice and buttons uncovered.
            tvCountDown.setText("");
            rlMaskView.setVisibility(View.GONE);
        }
    };
}
