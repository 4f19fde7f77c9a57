/*
 * A text view that opens a date picker when tapped and writes the chosen date back into its own
 * text as year-month-day. On the next tap it reads that text to preset the picker.
 */
package cyroto.mobile.sivifigenerales;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Calendar;

public class DateDisplayPicker extends AppCompatTextView implements DatePickerDialog.OnDateSetListener
{
	private Context _context;

	public DateDisplayPicker( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		_context = context;
		setAttributes();
	}

	public DateDisplayPicker( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		_context = context;
		setAttributes();
	}

	public DateDisplayPicker( Context context )
	{
		super( context );
		_context = context;
		setAttributes();
	}

	private void setAttributes()
	{
		this.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				showDateDialog();
			}
		} );
	}

	private void showDateDialog()
	{
		DatePickerDialog dpDialog = null;
		Calendar newCalendar = Calendar.getInstance();

		String fecha = getText().toString();
		// Empty text opens the picker on today's date. Otherwise the text is split on dashes; if
		// parsing fails, the stack trace is printed and no dialog appears.
		if( fecha.compareTo( "" ) == 0 )
			dpDialog = new DatePickerDialog( _context, this, newCalendar.
					get( Calendar.YEAR ), newCalendar.get( Calendar.MONTH ),
					newCalendar.get( Calendar.DAY_OF_MONTH ) );
		else
		{
			try
			{
				String[] date = fecha.split( "-" );
				// The picker counts months from zero, so a stored month of 03 becomes 2 here.
				dpDialog = new DatePickerDialog( _context, this, Integer.
						valueOf( date[ 0 ] ), Integer.valueOf( date[ 1 ] ) - 1, Integer.valueOf( date[ 2 ] ) );
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}

		if( dpDialog != null )
			dpDialog.show();
	}

	@Override
	public void onDateSet( DatePicker datePicker, int year, int month, int day )
	{
		// month is zero-based, so month < 9 means the shown month is below 10 and gets a leading
		// zero: month 2 is written as "03" and month 11 as "12". Day 5 becomes "05"; the year is
		// not padded.
		setText(
				String.format( "%s-%s-%s", year,
				month < 9 ? "0" + ( month + 1 ) : ( month + 1 ),
				day < 10 ? "0" + day : day )
		);
	}
}
