/*
 * Shows the confirmation screen after an order is placed, using the order item and a guarantee
 * flag read from the launching intent. initData must run before initView, because the view code
 * reads mOrderItem and mPrepayTel. In the phone-guarantee case the message names the order number,
 * the prepay phone and the customer phone, and a button dials the prepay number. Otherwise the
 * message depends on whether the refund text parses to a non-zero amount. The home option and the
 * back key both return to HotelMainActivity with clear-top and single-top flags.
 */
package cn.jalvetix.hotelfinder.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.UmengUtil;
import cn.jalvetix.hotelfinder.R;
import cn.jalvetix.hotelfinder.model.item.NormalOrderItem;

import com.actionbarsherlock.view.MenuItem;

public class OrderSuccessActivity extends BaseActivity
{
	private static final String TAG = OrderSuccessActivity.class.getSimpleName();
	private NormalOrderItem mOrderItem;
	/**
	 * Set from the "extra_need_guarantee" extra, false when absent; chooses which message branch
	 * initView takes.
	 */
	private boolean mIsPhoneGuanrantee;
	/**
	 * Prepay phone from the order's arguments; when it is empty or null the guarantee button is
	 * hidden.
	 */
	private String mPrepayTel;
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_success);

        initData();

        initView();
    }
    
    @Override
    protected void onResume()
    {
        
        super.onResume();
        
        // Umeng session tracking, paired with the onPause call below.
        UmengUtil.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        
        super.onPause();
        
        UmengUtil.onPause(this);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP with SINGLE_TOP reuses a running HotelMainActivity instead of creating a
			// new one, and removes the activities stacked above it.
			Intent intent = new Intent(this, HotelMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

    private void initData ()
    {
    	Intent intent = getIntent();
    	mIsPhoneGuanrantee = intent.getBooleanExtra("extra_need_guarantee", false);
    	// Requires the launcher to put a NormalOrderItem under "extra_order_item"; the next line
    	// dereferences it.
    	mOrderItem = (NormalOrderItem)intent.getSerializableExtra("extra_order_item");
    	
    	mPrepayTel = mOrderItem.getArguments().getPrepayTel();
    }

    private void initView ()
    {
    	setTitle(getString(R.string.return_main_page_title));
    	TextView orderNumText = (TextView)findViewById(R.id.order_number_text);
    	TextView messageText = (TextView)findViewById(R.id.extra_message);
    	orderNumText.setText(mOrderItem.getOrderNum());
    	Button guaranteeButton = (Button)findViewById(R.id.phone_guanrantee_button);
    	String message;
    	if(mIsPhoneGuanrantee)
    	{
    		// 电话担保
        	String customerTel;
        	// An empty customer phone falls back to the fixed number below, so the message's third
        	// argument is never blank.
        	if(StringUtils.isTextEmpty(mOrderItem.getCustomerTel()))
        	{
        		customerTel = "4000000000";
        	}
        	else
        	{
        		customerTel = mOrderItem.getCustomerTel();
        	}
        	// The resource takes three format arguments in this order: order number, prepay phone,
        	// customer phone.
        	message = getString(R.string.phone_guanrantee_message, 
        			mOrderItem.getOrderNum(), mPrepayTel, customerTel);
    		// The button is offered only when there is a prepay number to dial.
    		if(!StringUtils.isTextEmpty(mPrepayTel))
    		{
    			guaranteeButton.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			guaranteeButton.setVisibility(View.GONE);
    		}
    	}
    	else
    	{
    		// 无需电话担保
    		String refundText = mOrderItem.getRefund();
    		LogUtils.d(TAG, "initView() -- refundText is " + refundText);
    		if(StringUtils.isTextEmpty(refundText))
    		{
    			message = getString(R.string.order_success_message);
    		}
    		else
    		{
    	    	// Example: "0" or "0.00" parse to 0 and choose the plain message, while "120.5"
    	    	// chooses the refund message; text that fails to parse is treated as 0.
    	    	double refund = 0;
    			try
    			{
    				refund = Double.parseDouble(refundText);
    			}
    			catch(Exception e)
    			{
    				refund = 0;
    				e.printStackTrace();
    			}
    			if(refund == 0)
    			{
    				// 可退金额为0
    	    		message = getString(R.string.order_success_message);
    			}
    			else
    			{
    				// 可退金额不为0
    	    		message = getString(R.string.order_success_message_with_refund);
    			}
    		}
    		guaranteeButton.setVisibility(View.GONE);
    	}
    	messageText.setText(message);
    	
    	// The listener is attached in both branches, but a GONE button cannot be tapped, so calls
    	// only happen in the guarantee branch with a prepay number.
    	guaranteeButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				 // ACTION_CALL places the call directly instead of opening the dialer.
				 Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + mPrepayTel));
                 startActivity(i);
			}
		});
    }
    
    @Override
    public void onClick (View view)
    {
        int id = view.getId();
        switch (id)
        {
        case R.id.back_layout:
        	// The back layout goes through onBackPressed, so it also leads to the main screen.
        	onBackPressed();
            break;
        default:
            break;
        }
    }
	
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour: the superclass is not called, and HotelMainActivity
		// is brought forward with the same flags as the home option.
		Intent intent = new Intent(this, HotelMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
}
