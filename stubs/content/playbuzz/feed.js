// Stand-in for the Playbuzz quiz widget script: fills each pb_feed element with the items of its
// data-item quiz (held below); answering an item raises a bubbling "pbItemResult" event on the
// element, detail { item: the item's number from 1, correct }.
var quizzes = { "trivia-amor-eterno": [
  { question: "¿Cómo se llama la protagonista de Amor Eterno?", answers: ["Elena", "Lucía", "Marta"], correct: 0 },
  { question: "¿En qué capítulo descubre Elena la verdad?", answers: ["100", "120", "150"], correct: 1 }
] };
Array.prototype.forEach.call(document.querySelectorAll(".pb_feed"), function (feed) {
  (quizzes[feed.getAttribute("data-item")] || []).forEach(function (item, n) {
    var block = document.createElement("div");
    block.innerHTML = "<p>" + item.question + "</p>";
    item.answers.forEach(function (answer, a) {
      var button = document.createElement("button");
      button.textContent = answer;
      button.onclick = function () {
        Array.prototype.forEach.call(block.querySelectorAll("button"), function (b) { b.disabled = true; });
        feed.dispatchEvent(new CustomEvent("pbItemResult", { bubbles: true, detail: { item: n + 1, correct: a === item.correct } }));
      };
      block.appendChild(button);
    });
    feed.appendChild(block);
  });
});
