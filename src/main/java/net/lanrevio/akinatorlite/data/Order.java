package net.lanrevio.akinatorlite.data;

/**
 * One row of Details: a question of the game, the user's answer and the common answer.
 */
public class Order {

	private String question;
	private String answer;
	private String commonAnswer;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getCommonAnswer() {
		return commonAnswer;
	}

	public void setCommonAnswer(String commonAnswer) {
		this.commonAnswer = commonAnswer;
	}
}
