/*
 * Callbacks that the date picker's inner views use to read the year range, first weekday and
 * current selection from their host, and to report picks.
 */
package com.renredex.cxbx.view.datetimepicker.fourmob.datetimepicker.date;

interface DatePickerController {

    void tryVibrate();
    
    int getMaxYear();

    int getMinYear();
    
    int getFirstDayOfWeek();
    
    SimpleMonthAdapter.CalendarDay getSelectedDay();

    void onYearSelected(int year);
    
    void onDayOfMonthSelected(int year, int month, int day);

    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener onDateChangedListener);
}
