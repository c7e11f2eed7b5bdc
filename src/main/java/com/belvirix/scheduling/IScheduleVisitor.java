/*
 * Double dispatch over the four schedule kinds; each schedule's accept calls its matching visit.
 */
package com.belvirix.scheduling;

public interface IScheduleVisitor {
	void visit(NeverSchedule schedule);
	void visit(DailySchedule schedule);
	void visit(WeeklySchedule schedule);
	void visit(MonthlySchedule schedule);
}
