/*
 * Double-dispatch target: a schedule's accept calls the visit overload for its own concrete class.
 */
package com.belvirix.backup.scheduling;

public interface IScheduleVisitor 
{
    public void visit(NeverSchedule schedule);
    public void visit(DailySchedule schedule);
    public void visit(WeeklySchedule schedule);
    public void visit(TwoWeeklySchedule schedule);
    public void visit(MonthlySchedule schedule);
}
