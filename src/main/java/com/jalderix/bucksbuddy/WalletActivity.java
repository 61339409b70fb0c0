/*
 * Shows the signed-in user's wallet: the deposit, withdraw and total balances, plus a list of past
 * transactions fetched once from the server. Adding money goes through Razorpay Checkout. The
 * static startPayment opens the payment sheet and keeps the amount in Amt. onPaymentSuccess then
 * sends the new deposit total through Method.updateUser and polls the returned array in checkValue
 * until the server answers. Balances are read from the shared MainActivity.USER value in onCreate
 * and again in every onResume.
 */
package com.jalderix.bucksbuddy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalderix.bucksbuddy.controls.Constant;
import com.jalderix.bucksbuddy.controls.DepositBox;
import com.jalderix.bucksbuddy.controls.MessageBox;
import com.jalderix.bucksbuddy.controls.WithdrawBox;
import com.jalderix.bucksbuddy.model.Txn;
import com.jalderix.bucksbuddy.model.User;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class WalletActivity extends AppCompatActivity implements PaymentResultListener{
    /**
     * Balance labels for the total, deposit and withdraw amounts, each shown with a leading rupee
     * sign.
     */
    private TextView tbal, dbal, wbal;
    private RecyclerView transactionView;
    private User user;
    /**
     * Blocking progress dialog that stays on screen from a successful payment until checkValue
     * sees the server's reply.
     */
    private ProgressDialog pb;
    /**
     * Array returned by Method.updateUser; checkValue polls its first element until it is set.
     */
    private JSONObject[] obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        Checkout.preload(getApplicationContext());
        pb = new ProgressDialog(this);
        pb.setMessage("Please Wait...");
        pb.setCancelable(false);

        TextView title = findViewById(R.id.tvTitle);
        title.setText(Method.title(WalletActivity.this, getString(R.string.your_wallet),5));
        // The wallet needs a user from the shared MainActivity.USER value, so a missing user stops
        // the activity with an AssertionError.
        user= MainActivity.USER.getValue();
        if (user == null)
            throw new AssertionError();
        tbal = findViewById(R.id.totalbal);
        dbal = findViewById(R.id.dbal);
        wbal = findViewById(R.id.wbal);
        transactionView = findViewById(R.id.transactionView);

        // Total is the exact decimal sum of the two balance strings, so no floating-point rounding
        // occurs; for example "100.50" and "20" give 120.50.
        BigDecimal bal = new BigDecimal(user.getDeposit()).add(new BigDecimal(user.getWithdraw()));
        tbal.setText("₹ "+bal);
        dbal.setText("₹ "+user.getDeposit());
        wbal.setText("₹ "+user.getWithdraw());

        transactionView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        transactionView.setHasFixedSize(false);

        findViewById(R.id.ivMenu).setOnClickListener(v -> finish());
        findViewById(R.id.addmoney).setOnClickListener(v -> {
            DepositBox deposit=new DepositBox(this);
            deposit.show(getSupportFragmentManager(), "BucksBuddy");
        });
        findViewById(R.id.withdraw).setOnClickListener(v -> {
            WithdrawBox withdraw=new WithdrawBox(this);
            withdraw.show(getSupportFragmentManager(), "BucksBuddy");
        });

        // base URL is kept Base64-encoded; the query is "userId@page@count" encoded the same way
        String BASE=new String(Base64.decode(BuildConfig.BASE_URL,Base64.DEFAULT));
        // Asks for page 1 with 10 transactions for the current user.
        String DATA = Constant.USER_ID + "@" + 1 + "@" + 10;
        // Base64.DEFAULT output ends with a line break, which java.net.URL trims off the end; text
        // over 57 bytes would also get one inside, which makes the URL invalid (hence NO_WRAP in
        // Method.updateUser). This text stays short. getBytes uses the platform default charset.
        String res=new String(Base64.encode(DATA.getBytes(), Base64.DEFAULT));
        String URL=BASE+Constant.GET_TXN+res;
        List<Txn> txnList=new ArrayList<>();
        RequestQueue queue = Method.queue(WalletActivity.this);
        // Volley sends this as a GET and delivers both callbacks on the main thread, so the views
        // can be updated directly inside them.
        JsonObjectRequest request = new JsonObjectRequest(URL, response -> {
            try {
                JSONArray res1 = response.getJSONArray("posts");
                for (int i = 0; i < res1.length(); i++) {
                    JSONObject obj = res1.getJSONObject(i);
                    String id = obj.getString("id");
                    String uid = obj.getString("userid");
                    String status = obj.getString("status");
                    String date = obj.getString("date");
                    String txn = obj.getString("txn");

                    txnList.add(new Txn(id,uid,status,date,txn));
                }
                // The adapter is set only after every row has parsed. A JSONException part way
                // through skips this line, leaving the list empty, and shows the error in a
                // MessageBox.
                transactionView.setAdapter(new TxnAdapter(txnList));
            } catch (JSONException e) {
                MessageBox msg=new MessageBox(e.getMessage());
                msg.show(getSupportFragmentManager(),"BucksBuddy");
            }
        }, error -> {
            MessageBox msg=new MessageBox(error.getMessage());
            msg.show(getSupportFragmentManager(),"BucksBuddy");
        });
        queue.add(request);

    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate and whenever the user comes back from another
        // screen, so the labels always reflect the latest shared user value.
        super.onResume();

        user = MainActivity.USER.getValue();
        BigDecimal bal = new BigDecimal(user.getDeposit()).add(new BigDecimal(user.getWithdraw()));
        tbal.setText("₹ "+bal);
        dbal.setText("₹ "+user.getDeposit());
        wbal.setText("₹ "+user.getWithdraw());
    }

    @Override
    public void onPaymentSuccess(String s) {
        // Razorpay calls this on the activity that opened Checkout; s is the payment id, which is
        // stored as the third field of the transaction text.
        pb.show();
        User u = MainActivity.USER.getValue();
        // The new deposit is the old deposit plus the amount saved by startPayment; for example
        // 100 plus Amt 50 gives "150". The withdraw balance is passed through unchanged.
        obj = Method.updateUser(this, new BigDecimal(u.getDeposit()).add(new BigDecimal(Amt)).toString(), u.getWithdraw(), "0");
        // The "Deposit,amount,paymentId" text follows the comma format that TxnAdapter splits: the
        // first field picks the label and the second is the amount.
        Method.processTxn(this, 1, "Deposit," + Amt + "," + s);
        checkValue();
    }

    @Override
    public void onPaymentError(int i, String s) {

        try {
            // The error text s is expected to be JSON with error.description; if it cannot be
            // parsed, the parse exception's message is shown instead.
            JSONObject jsonObject = new JSONObject(s);
            Toast.makeText(this, jsonObject.getJSONObject("error").getString("description"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the main thread and re-posts itself every 100 ms until the update reply arrives. A
     * reply with success "1" confirms the deposit, and any other value shows the server's msg
     * field. Any exception, such as a missing key, dismisses the dialog and shows its message.
     */
    private void checkValue() {
        try{
            if(obj[0]!=null) {
                pb.dismiss();
                if(obj[0].getString("success").equals("1")){
                    Toast.makeText(this, "Money Added Successfully!", Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(this, obj[0].getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
            else{
                // the server has not answered yet: look again shortly
                new Handler(Looper.getMainLooper()).postDelayed(this::checkValue, 100);
            }
        }
        catch (Exception e){
            pb.dismiss();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Static, so the amount chosen in startPayment is still there when onPaymentSuccess runs on
     * the activity instance. It holds only the last amount started.
     */
    private static int Amt;

    /**
     * Can be called from other classes with any Activity; ctx is the activity Checkout reports
     * back to through PaymentResultListener.
     */
    @SuppressWarnings("ConstantConditions")
    static public void startPayment(Activity ctx, int amnt, String mail, String contact) {

        final Checkout checkout = new Checkout();
        checkout.setImage(R.mipmap.logo);
        Amt=amnt;
        try {
            JSONObject options = new JSONObject();
            options.put("name", ctx.getString(R.string.app_name));
            options.put("description", ctx.getString(R.string.add_money));
            options.put("send_sms_hash",true);
            options.put("allow_rotation", true);
            options.put("currency", "INR");
            // Razorpay takes the amount in the smallest currency unit (paise for INR), so 50
            // rupees is sent as 5000.
            options.put("amount", amnt*100);

            JSONObject preFill = new JSONObject();
            preFill.put("email", mail);
            preFill.put("contact", contact);

            options.put("prefill", preFill);

            checkout.open(ctx, options);
        } catch (Exception e) {
            // Any failure while building the options or opening Checkout is only shown as a toast;
            // no payment starts and Amt keeps the new value.
            Toast.makeText(ctx, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Binds each Txn to the txn row layout, reading the type and amount from the comma-separated
     * txn text, for example "Deposit,50,pay_x" gives "Deposit Money" and "50 INR".
     */
    private static class TxnAdapter extends RecyclerView.Adapter<TxnAdapter.TxnView>{
        private final List<Txn> txnList;

        TxnAdapter(List<Txn> txnList){
            this.txnList = txnList;
        }

        @NonNull
        @Override
        public TxnView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.txn, parent, false);
            return new TxnView(view);
        }

        @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
        @Override
        public void onBindViewHolder(@NonNull TxnView holder, int i) {
            Txn obj = txnList.get(i);
            String data[] = obj.getTxn().split(",");
            // Row views are recycled, so the rotation is reset before a withdraw row turns its
            // icon by 180 degrees.
            holder.icon.setRotation(0);
            if (data[0].equalsIgnoreCase("deposit"))
                holder.type.setText("Deposit Money");
            else if (data[0].equalsIgnoreCase("withdraw")) {
                holder.icon.setRotation(180);
                holder.type.setText("Withdraw Money");
            }
            else
                holder.type.setText(data[0]);
            holder.date.setText(Method.formatedDate(obj.getDate()));
            holder.amnt.setText(data[1]+" INR");
            // Status codes map to labels: "0" Pending in dark gray, "1" Success in green, "2"
            // Reject in red.
            switch (obj.getStatus()) {
                case "0":
                    holder.stats.setText("Pending");
                    holder.stats.setTextColor(Color.DKGRAY);
                    break;
                case "1":
                    holder.stats.setText("Success");
                    holder.stats.setTextColor(Color.GREEN);
                    break;
                case "2":
                    holder.stats.setText("Reject");
                    holder.stats.setTextColor(Color.RED);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return this.txnList.size();
        }

        private static class TxnView extends RecyclerView.ViewHolder {
            private final TextView icon,type,date,amnt,stats;

            public TxnView(View view) {
                super(view);
                this.icon= view.findViewById(R.id.icon);
                this.type = view.findViewById(R.id.type);
                this.date = view.findViewById(R.id.date);
                this.amnt = view.findViewById(R.id.amnt);
                this.stats = view.findViewById(R.id.stats);
            }
        }
    }
}
